/*
 * Shows a camera's recorded video files as list rows with a thumbnail, name, time, size and
 * download state, and runs their downloads through the shared DownloadManager2 instance. Downloads
 * start from a row's button or from batchDownload. The manager reports progress to mHandler, which
 * finds the entity by name plus timecode in listIndexMap, updates it, and redraws only that row
 * through updateView. initIndexMap must run again whenever listViewdatas changes, and setListView
 * must be called before the first progress message arrives. Thumbnail and playback URLs are built
 * differently for each Utils.g_deviceType.
 */
package com.solbetro.roprocam.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.campalviper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solbetro.jieli.stream.dv.running2.util.DeviceThumbHelper;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.jieli.stream.dv.running2.util.OnRequestListener;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.PlayBackActivity;
import com.solbetro.roprocam.activity.PlayBackActivity_H;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.TableFileTypeUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadVideoListAdapter extends BaseAdapter {

	/**
	 * Row data shared with the fragment; a row's position here also serves as its download ID.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;
	private DownLoadVideoFrag fragment;
	private LayoutInflater inflater = null;
	private Handler handler;
	private ListView listView;
	private ProgressDialog dialog;
	public DownloadManager2 mDownloadManager;
	/**
	 * Maps name + timecode to a position in listViewdatas so progress messages can find their row;
	 * it goes stale if the list changes without initIndexMap.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Fades in each image URI the first time it loads.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * fragment.view must already exist, because the inflater is taken from its context. mHandler
	 * is handed to the singleton manager so download updates come back to this adapter.
	 */
	public DownloadVideoListAdapter(DownLoadVideoFrag fragment,
			ArrayList<SDCardFileEntity> data, Handler handler,
			ImageLoader imageLoader) {
		inflater = (LayoutInflater) fragment.view.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = data;
		this.handler = handler;
		this.mDownloadManager = DownloadManager2.getInstance();
		mDownloadManager.setHandler(mHandler);
		this.imageLoader = imageLoader;

		// 使用DisplayImageOption.Bulder()建造图像显示的要求
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.picture_no) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.picture_no) // 设置清空地址或Uri时,显示的图片
				.showImageOnFail(R.mipmap.picture_no) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 建立选项
		initIndexMap();
	}
	
	/**
	 * Rebuilds the key-to-position map, e.g. name "a.MOV" with timecode "120" at index 0 gives key
	 * "a.MOV120" → 0. If two entries share a key, the later index wins. A null list leaves the map
	 * empty.
	 */
	public void initIndexMap(){
		listIndexMap.clear();
		if (listViewdatas != null) {
			for (int i=0; i< listViewdatas.size(); i++) {
				SDCardFileEntity info = listViewdatas.get(i);
				listIndexMap.put(info.getName() + info.getTimecode(), i);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Entries in listStr are positions written as decimal strings; a non-numeric or out-of-range
	 * entry throws. The first pass marks every pending row as waiting (4) and redraws once, so all
	 * chosen rows show "wait" before any task is queued. The second pass queues the tasks. Rows
	 * already at status 3 are skipped in both passes.
	 */
	public void batchDownload(ArrayList<String> listStr) {
		for (int i = 0; i < listStr.size(); i++) {
			String str = listStr.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(str));
			if (entity.getDownloadStatus() == 3) {
				continue;
			}
			entity.setDownloadStatus(4);
		}
		notifyDataSetChanged();
		for (int i = 0; i < listStr.size(); i++) {
			String str = listStr.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(str));
			if (entity.getDownloadStatus() == 3) {
				continue;
			}
			// The ID equals the row position, which the row's cancel button later passes to
			// stopDownload.
			entity.setId(Integer.valueOf(str));
			DownloadFile downloadFile = new DownloadFile();
			downloadFile.filename = entity.getName();
			downloadFile.downloadID = entity.getId();
			downloadFile.downloadState = 4;
			downloadFile.downloadSize = entity.getDownProgress();
			// The size string must be a whole number, or Integer.valueOf throws.
			downloadFile.totalSize = Integer.valueOf(entity.getSize());
			downloadFile.filepath = entity.getPath();
			downloadFile.timecode = entity.getTimecode();
			mDownloadManager.startDownload(downloadFile);
		}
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
		// Positions double as IDs, so an ID is only valid until the list changes.
		return position;
	}
	
	static class ViewHolder {
		public ImageView file_thumb_img;
		public TextView nameText;
		public ImageView tag_image;
		public TextView timeText;
		public TextView sizeText;
		public ImageView select_img;
		public ImageView download_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public TextView download_progress_text;
		/** The entity the row shows; getView sets it again when the row is recycled. */
		public SDCardFileEntity entity;
	}

	@Override
	public View getView(final int position, View v, ViewGroup p) {
		final ViewHolder holder;
		// Rows are recycled, so every field below is reset from this entity on each call.
		final SDCardFileEntity entity = listViewdatas.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView)v.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) v.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) v.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) v.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) v.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) v.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView) v.findViewById(R.id.download_btn_img);
			holder.download_alreay_text = (TextView) v.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout) v.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) v.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) v.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.mipmap.download_tag_image);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The async thumbnail callback compares against this field to tell whether the row still
		// shows the same file.
		holder.entity = entity;
		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// Converts bytes to MB rounded to two decimals, e.g. "1234567" → 1.1774 → round(117.74) =
		// 118 → "1.18Mb". A non-numeric size throws.
		float sizeNum = Float.valueOf(entity.getSize()).floatValue();
		float sizeMB = sizeNum / (float) (1024 * 1024);
		float round = Math.round(sizeMB * 100) / (float) 100;
		holder.sizeText.setText(String.valueOf(round) + "Mb");
		// Clears the image left over from a recycled row before the new thumbnail loads.
		holder.file_thumb_img.setImageResource(R.mipmap.picture_no);
		//display thumb image
		String thumbPath = entity.getPath();
		if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
			// Drops the first three characters and turns backslashes into slashes, e.g.
			// X:\DIR\f.MOV becomes DIR/f.MOV. The result replaces the FileNameXXX placeholder in
			// the thumbnail URL template.
			thumbPath = thumbPath.substring(3, thumbPath.length()).replace("\\", "/");
			imageLoader.displayImage(HttpUtils.getVideoFilesImage
					.replace("FileNameXXX", thumbPath), holder.file_thumb_img, options,
					animateFirstListener);
		}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
			imageLoader.displayImage(entity.getThumbURL(), holder.file_thumb_img, options,
					animateFirstListener);
		}else if (Utils.g_deviceType == Utils.LuDeviceType_jieli){
			// Uses the locally cached preview when its file exists; otherwise it asks the device
			// for the cover and draws it once the request completes.
			File file = new File(entity.getPreviewPath());
			if(file.exists()){
				Glide.with(fragment)
						.load(entity.getPreviewPath())
						.apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
						.into(holder.file_thumb_img);
			}else{
				//download thumb form remote
				DeviceThumbHelper.getInstance().requestVideoCoverThumb(entity, new OnRequestListener<SDCardFileEntity>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onCompleted(SDCardFileEntity t, byte[] data) {
						// Draws only while the row still shows the entity it asked for; a row
						// recycled for another file in the meantime is left alone.
						if(t == holder.entity){
							LuLog.w("adapter", "onCompleted with " + t.getName());
							Glide.with(fragment).load(t.getPreviewPath())
									.apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
									.into(holder.file_thumb_img);
						}

					}

					@Override
					public void onFailure(String errMsg) {

					}
				});
			}
		}

		if (entity.isSelect()) {
			holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
		} else {
			holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);
		}

		// Toggles selection and reports it to the fragment's handler with what = 2 and the row
		// position.
		holder.select_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (entity.isSelect()) {
					holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);
					entity.setSelect(false);
				} else {
					holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
					entity.setSelect(true);
				}

				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		// Status 3 is shown as already downloaded, 4 as waiting and 2 with a percent bar. Status 1
		// leaves the row's views as they are.
		int status = entity.getDownloadStatus();
		if (status == 0) {
			holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
		} else if (status == 1) {

		} else if (status == 2) {
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
			holder.download_btn_img.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.download_progress_text.setText(entity.getDownProgress() + "%");
			holder.download_progressbar.setProgress(entity.getDownProgress());
		} else if (status == 3) {
			holder.download_btn_img.setVisibility(View.GONE);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
		} else if (status == 4) {
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.waitdownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
		}

		// Finished files open from their local name; all others are played from the device.
		if (status == 3) {
			v.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
		} else {
			v.setOnClickListener(new OnlineVideoPlayerListener(entity.getPath()));
		}

		// A new listener is created on each bind so it captures this row's current entity, holder
		// and position.
		holder.download_btn_img
				.setOnClickListener(new downloadBtnOnClickListener(entity,
						holder, position));

		// In select mode the download button is hidden whatever the status; otherwise it is hidden
		// only for finished files.
		if (entity.isSelectMode()) {
			holder.select_img.setVisibility(View.VISIBLE);
			holder.download_btn_img.setVisibility(View.GONE);
		} else {
			holder.select_img.setVisibility(View.GONE);
			if (status == 3) {
				holder.download_btn_img.setVisibility(View.GONE);
			} else {
				holder.download_btn_img.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}

	/**
	 * Handles the row button by status. At 0 it queues the file with ID = position and marks it
	 * waiting (4). At 2 it stops the running download. At 4 it removes the queued task by position
	 * and returns the row to 0. Later changes arrive through mHandler.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public downloadBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int status = entity.getDownloadStatus();
			if (status == 0) {
				entity.setId(position);
				entity.setDownloadStatus(4);
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getName();
				downloadFile.downloadID = entity.getId();
				downloadFile.downloadState = 4;
				downloadFile.downloadSize = entity.getDownProgress();
				downloadFile.totalSize = Integer.valueOf(entity.getSize());
				downloadFile.filepath = entity.getPath();
				downloadFile.timecode = entity.getTimecode();
				// Updates the row's views directly instead of calling notifyDataSetChanged.
				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
				mDownloadManager.startDownload(downloadFile);
			} else if (status == 1) {

			} else if (status == 2) {
				mDownloadManager.stopIngDownload();
			} else if (status == 4) {
				entity.setDownloadStatus(0);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				mDownloadManager.stopDownload(position);
			}
		}
	}

	/**
	 * Picks the player from the firmware version saved for this file when its download completed
	 * (see mHandler). Versions starting with HDC300V01, HDC400V01 or HDC200 open
	 * PlayBackActivity_H; any other version, or no record, opens PlayBackActivity. The same extras
	 * are passed in every case.
	 */
	class videoPlayerListener implements View.OnClickListener {
		String filename;

		public videoPlayerListener(String filename) {
			this.filename = filename;
		}

		@Override
		public void onClick(View v) {
			TableFileTypeUtil tableUtil=new TableFileTypeUtil(fragment.getContext());
			//得到文件信息参数
			HashMap<String, String> TableMap = tableUtil.query();
			String filepath = FileUtil.VIDEO_FILE_PATH + filename;
			// Keeps only the last path segment, e.g. a path ending "/b.mp4" gives "b.mp4", which
			// is the key the table was written with.
			String Filename = filepath.substring(filepath.lastIndexOf("/")+1);
			String deviceInf = TableMap.get(Filename);
			LuLog.i("TableUtil",Filename+":"+deviceInf);
			if(deviceInf!=null){
				if(deviceInf.startsWith("HDC300V01")||deviceInf.startsWith("HDC400V01")||deviceInf.startsWith("HDC200")){
					// 进入播放控制的另一控制界面
					Intent intent = new Intent();
					intent.putExtra("vedioPath", filepath);
					intent.putExtra("vedioName", filename);
					intent.putExtra("Filename", Filename);
					intent.putExtra("enterType", 1);// 表示进入的是播放回放界面

					intent.setClass(fragment.getActivity(), PlayBackActivity_H.class);
					fragment.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("vedioPath", filepath);
					intent.putExtra("vedioName", filename);
					intent.putExtra("Filename", Filename);

					intent.putExtra("enterType", 1);// 表示进入的是播放回放界面

					intent.setClass(fragment.getActivity(), PlayBackActivity.class);
					fragment.startActivity(intent);
				}
			}else {
				Intent intent = new Intent();
				intent.putExtra("vedioPath", filepath);
				intent.putExtra("vedioName", filename);
				intent.putExtra("Filename", Filename);

				intent.putExtra("enterType", 1);// 表示进入的是播放回放界面

				intent.setClass(fragment.getActivity(), PlayBackActivity.class);
				fragment.startActivity(intent);
			}
		}
	}

	class OnlineVideoPlayerListener implements View.OnClickListener {

		String filepath;

		/**
		 * Builds the URL once, by device type; other device types keep the raw path. For mstar,
		 * address and path are joined with no separator, so the path must begin with '/'.
		 */
		public OnlineVideoPlayerListener(String path) {
			//拼接网址
			filepath = path;
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				filepath = filepath.substring(3, filepath.length());
				filepath = filepath.replace("\\", "/");
				filepath = HttpUtils.downLoadVideoFile.replace("FileNameXXX", filepath);
			}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
				filepath = String.format("http://%s%s", LuMstarDataCenter.ADDRESS, filepath);
			}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
				filepath = LuJieLiDataCenter.formatUrl(LuJieLiDataCenter.DEVICE_IP, 8080, filepath);
			}
		}

		@Override
		public void onClick(View v) {
			// Playback happens only when g_deviceModel is 6; otherwise the click does nothing.
			if (Utils.g_deviceModel == 6) {
				Utils.playOnlineVideoBySystem(filepath, fragment.view.getContext());
			}
		}

	}

	/**
	 * msg.obj must be a DownloadFile. Updates whose name + timecode is not in listIndexMap, for
	 * example after the list was replaced, are dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DownloadFile downloadInfo = (DownloadFile) msg.obj;
			String key = downloadInfo.filename + downloadInfo.timecode;
			Integer index = listIndexMap.get(key);
			if(index == null){
				return;
			}
			SDCardFileEntity entity = listViewdatas.get(index);
			entity.setDownProgress(downloadInfo.downloadSize);
			entity.setDownloadStatus(downloadInfo.downloadState);
			entity.setLocalname(downloadInfo.localname);

			// Status 5 shows a blocking spinner; exceptions from showing it, for example when the
			// activity is gone, are ignored. Any other status dismisses the last spinner created.
			if (entity.getDownloadStatus() == 5) {
				try {
					dialog = new ProgressDialog(fragment.getActivity());
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(fragment.getActivity().getString(
							R.string.operation_wait));
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception e) {
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}

				// On completion the file details go into the download table; the stored version is
				// keyed by local name.
				if (entity.getDownloadStatus() == 3) {
					SDCardFileEntity ent = listViewdatas.get(index);
					TableDownloadFileInfoUtil tableUtil = new TableDownloadFileInfoUtil(
							fragment.view.getContext());
					// Records the finished file, then stores the camera's firmware version
					// keyed by local name; videoPlayerListener reads that value later.
					tableUtil.insert(ent.getName(), ent.getTime(),
							ent.getSize(), ent.getLocalname());
					String version = Utils.getValueFromPrefrence(
							fragment.view.getContext(), Utils.curDeviceVersionPrefence);

					TableFileTypeUtil tableTwo = new TableFileTypeUtil(
							fragment.view.getContext());

					tableTwo.insert(version, ent.getLocalname());

				}
				updateView(index);
			}

		};
	};

	/**
	 * Redraws a single row in place if it is on screen, e.g. with rows 10 to 15 visible, index 12
	 * is child 2. Rows off screen pick up the new state from the entity in getView.
	 */
	private void updateView(int index) {
		int visiblePosition = listView.getFirstVisiblePosition();
		int visibleLastPosition = listView.getLastVisiblePosition();

		if (index >= visiblePosition && index <= visibleLastPosition) {
			View view = listView.getChildAt(index - visiblePosition);
			SDCardFileEntity enty = listViewdatas.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			int status = enty.getDownloadStatus();
			if (status == 0) {
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_progressbar.setProgress(enty.getDownProgress());
			} else if (status == 2) {
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_text.setText(enty.getDownProgress()
						+ "%");
				holder.download_progressbar.setProgress(enty.getDownProgress());
				
				holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
				holder.download_btn_img.setVisibility(View.VISIBLE);

			} else if (status == 3) {
				holder.download_btn_img.setVisibility(View.GONE);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
			} else {
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
			}

			if (enty.getDownloadStatus() == 3) {
				view.setOnClickListener(new videoPlayerListener(enty
						.getLocalname()));
			} else {
				view.setOnClickListener(new OnlineVideoPlayerListener(enty
						.getPath()));
			}
		}
	}

    /**
     * Every row is disabled, so the ListView's item clicks never fire; clicks are handled by the
     * listeners set on each row view.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static, so it is shared by all adapters and grows with each new URI for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
