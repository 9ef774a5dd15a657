/*
 * Binds the camera's photo list to download rows and drives their downloads through one shared
 * photo queue. A row's name plus timecode maps to its position in listIndexMap, and mHandler uses
 * that key to apply each progress update from the queue to the matching entity, records finished
 * files in the download table and redraws the row if it is on screen. Row clicks change the
 * entity's select flag or download status and tell the fragment's handler about selections.
 * initIndexMap must be rerun whenever listViewdatas changes, and setListView must be called before
 * the first update arrives.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the camera's photos, with the same download states as the video rows (0 not
 * downloaded, 2 downloading, 3 done, 4 waiting). Photos download into FileUtil.IMAGE_FILE_PATH.
 */
public class DownloadImageListAdapter extends BaseAdapter {

	public ArrayList<SDCardFileEntity> listViewdatas;
	private DownLoadImageFrag fragment;
	private LayoutInflater inflater;
	private Handler handler;
	private ListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * A static single queue, shared by every adapter instance.
	 */
	private DownloadManager2 mDownloadManager = ImageDownloadManager.instance;
	/** name + timecode to row position, for the download updates. */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();

	public DownloadImageListAdapter(DownLoadImageFrag fragment,
			ArrayList<SDCardFileEntity> data, Handler handler, ImageLoader imageLoader) {
		inflater = (LayoutInflater) fragment.view.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = data;
		this.handler = handler;
		this.imageLoader = imageLoader;
		// mHandler's field initializer has already run before this constructor body, so a real
		// handler is passed in. The queue is shared, so the newest adapter takes over all photo
		// updates.
		mDownloadManager.setHandler(mHandler);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.picture_no)
				.showImageForEmptyUri(R.mipmap.picture_no)
				.showImageOnFail(R.mipmap.picture_no)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		initIndexMap();
	}

	public void initIndexMap() {
		listIndexMap.clear();
		if (listViewdatas != null) {
			for (int i = 0; i < listViewdatas.size(); i++) {
				SDCardFileEntity entity = listViewdatas.get(i);
				// A duplicate name plus timecode keeps the later position, so updates for both go
				// to the later row.
				listIndexMap.put(entity.getName() + entity.getTimecode(), i);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Positions as decimal strings; rows already downloaded are skipped.
	 */
	public void batchDownload(ArrayList<String> listStr) {
		// Each string is a decimal row position; Integer.valueOf throws on anything else.
		for (String str : listStr) {
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(str));
			if (entity.getDownloadStatus() != 3) {
				entity.setDownloadStatus(4);
			}
		}
		// The first pass marks the whole batch as waiting (4) and redraws, so every chosen row
		// shows waiting before any download is queued. For example, ["0","3"] with row 3 already
		// at status 3 queues only row 0.
		notifyDataSetChanged();
		for (String str : listStr) {
			int position = Integer.valueOf(str);
			SDCardFileEntity entity = listViewdatas.get(position);
			if (entity.getDownloadStatus() != 3) {
				startDownload(entity, position);
			}
		}
	}

	private void startDownload(SDCardFileEntity entity, int position) {
		// The row position doubles as the entity id and the queue's downloadID, which is what
		// stopDownload(position) later cancels by.
		entity.setId(position);
		entity.setDownloadStatus(4);
		DownloadFile file = new DownloadFile();
		file.filename = entity.getName();
		file.downloadID = position;
		file.downloadState = 4;
		file.downloadSize = entity.getDownProgress();
		// getSize must hold a whole number, or Integer.valueOf throws.
		file.totalSize = Integer.valueOf(entity.getSize());
		file.filepath = entity.getPath();
		file.timecode = entity.getTimecode();
		mDownloadManager.startDownload(file);
	}

	public void stopAllDownload() {
		mDownloadManager.stopAllDownloadTask();
	}

	@Override
	public int getCount() {
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows are not clickable as list items; taps are handled only by the select and download
	 * icons.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	static class ViewHolder {
		ImageView file_thumb_img;
		TextView nameText;
		TextView timeText;
		TextView sizeText;
		ImageView select_img;
		ImageView download_btn_img;
		TextView download_alreay_text;
		LinearLayout download_progress_layout;
		ProgressBar download_progressbar;
		TextView download_progress_text;
	}

	@Override
	public View getView(final int position, View v, ViewGroup p) {
		final ViewHolder holder;
		final SDCardFileEntity entity = listViewdatas.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) v.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) v.findViewById(R.id.file_name_text);
			holder.timeText = (TextView) v.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) v.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) v.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView) v.findViewById(R.id.download_btn_img);
			holder.download_alreay_text = (TextView) v.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout) v.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) v.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) v.findViewById(R.id.download_progress_text);
			((ImageView) v.findViewById(R.id.file_tag_img)).setImageResource(R.mipmap.download_tag_image);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// Bytes to MB with two decimals: 1572864 bytes is 1.5 MB, shown as "1.5Mb".
		float sizeMB = Float.valueOf(entity.getSize()) / (1024 * 1024);
		holder.sizeText.setText(String.valueOf(Math.round(sizeMB * 100) / 100.0f) + "Mb");

		// Resets the recycled row to the placeholder, so an old photo does not show while the new
		// thumbnail loads.
		holder.file_thumb_img.setImageResource(R.mipmap.picture_no);
		String path = entity.getPath();
		String thumbUrl;
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			// For nvt the first three characters of the path are dropped and backslashes become
			// slashes before the text fills the template; for example, "A:\DCIM\x.jpg" gives
			// "DCIM/x.jpg".
			thumbUrl = HttpUtils.getImageFilesImage.replace("FileNameXXX",
					path.substring(3).replace("\\", "/"));
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			thumbUrl = entity.getThumbURL();
		} else {
			// Any other device type loads the photo file itself over HTTP on port 8080 of the
			// jieli camera.
			thumbUrl = LuJieLiDataCenter.formatUrl(LuJieLiDataCenter.DEVICE_IP, 8080, path);
		}
		imageLoader.displayImage(thumbUrl, holder.file_thumb_img, options);

		holder.select_img.setImageResource(entity.isSelect()
				? R.mipmap.hw_my_album_select : R.mipmap.hw_my_album_select_un);
		holder.select_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				entity.setSelect(!entity.isSelect());
				holder.select_img.setImageResource(entity.isSelect()
						? R.mipmap.hw_my_album_select : R.mipmap.hw_my_album_select_un);
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				// Message 2 carries the row position, so the fragment can react to the changed
				// selection.
				handler.sendMessage(msg);
			}
		});

		holder.download_btn_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int status = entity.getDownloadStatus();
				if (status == 0) {
					startDownload(entity, position);
					showStatus(holder, entity);
				} else if (status == 2) {
					// Status 2 stops whichever download is running, not one chosen by position.
					mDownloadManager.stopIngDownload();
				} else if (status == 4) {
					// A waiting row is set back to not downloaded locally first, then dropped from
					// the queue by its position id. Status 3 does nothing here, and its button is
					// hidden anyway.
					entity.setDownloadStatus(0);
					showStatus(holder, entity);
					mDownloadManager.stopDownload(position);
				}
			}
		});

		holder.select_img.setVisibility(entity.isSelectMode() ? View.VISIBLE : View.GONE);
		showStatus(holder, entity);
		return v;
	}

	/**
	 * In select mode the check box takes the download button's place.
	 */
	private void showStatus(ViewHolder holder, SDCardFileEntity entity) {
		int status = entity.getDownloadStatus();
		// The download icon is hidden when the file is done or select mode is on. For status 0 it
		// shows the download image, and for 2 and 4 the stop image.
		holder.download_btn_img.setVisibility(status == 3 || entity.isSelectMode()
				? View.GONE : View.VISIBLE);
		holder.download_btn_img.setImageResource(status == 0 ? R.mipmap.doanload_btn : R.mipmap.stop_btn_img);
		// Only status 2 shows the progress bar, and it hides the status text; status 2 sets no
		// text here.
		holder.download_progress_layout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
		holder.download_alreay_text.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
		if (status == 0) {
			holder.download_alreay_text.setText(R.string.undownload);
		} else if (status == 3) {
			holder.download_alreay_text.setText(R.string.alreadydownload);
		} else if (status == 4) {
			holder.download_alreay_text.setText(R.string.waitdownload);
		}
		holder.download_progressbar.setProgress(entity.getDownProgress());
		holder.download_progress_text.setText(entity.getDownProgress() + "%");
	}

	/**
	 * Download updates: msg.obj is a DownloadFile found by name + timecode.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadFile file = (DownloadFile) msg.obj;
			// An update for a file not in the current list is dropped.
			Integer index = listIndexMap.get(file.filename + file.timecode);
			if (index == null) {
				return;
			}
			SDCardFileEntity entity = listViewdatas.get(index);
			entity.setDownProgress(file.downloadSize);
			entity.setDownloadStatus(file.downloadState);
			entity.setLocalname(file.localname);
			if (file.downloadState == 3) {
				// A finished download is written to the download table with the entity's local
				// name.
				new TableDownloadFileInfoUtil(fragment.view.getContext()).insert(entity.getName(),
						entity.getTime(), entity.getSize(), entity.getLocalname());
			}
			int first = listView.getFirstVisiblePosition();
			// Only a row inside the visible range is redrawn, at child index row minus first
			// visible; rows off screen pick up the new state in getView.
			if (index >= first && index <= listView.getLastVisiblePosition()) {
				View row = listView.getChildAt(index - first);
				if (row != null) {
					showStatus((ViewHolder) row.getTag(), entity);
				}
			}
		}
	};

	/**
	 * The photo download queue, separate from the video one.
	 */
	private static class ImageDownloadManager extends DownloadManager2 {
		/**
		 * Created once when the class loads. getFolder reads IMAGE_FILE_PATH on each call, so the
		 * folder set at app start applies.
		 */
		static final ImageDownloadManager instance = new ImageDownloadManager();

		@Override
		protected String getFolder() {
			return FileUtil.IMAGE_FILE_PATH;
		}
	}
}
