/*
 * Drives a ListView of files stored on a connected camera's SD card, showing each file's
 * thumbnail, name, time, size, selection mark and download state. Downloads go to the shared
 * DownloadManager3, which reports progress back through mHandler. mHandler finds the row by file
 * name plus timecode in listIndexMap, copies the progress into the entity and repaints only that
 * row through updateView. listIndexMap must be rebuilt with initIndexMap whenever listViewdatas
 * changes, and setListView must be called before progress arrives, since updateView reads
 * listView. Row taps play either the downloaded local copy or the file on the device.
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
import com.solbetro.roprocam.fragment.DownLoadLockedFrag;
import com.solbetro.roprocam.util.DownloadManager3;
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

public class DownloadLocalListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	/**
	 * Held by reference, not copied, so the caller and the adapter share one list; positions in it
	 * double as download ids.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;

	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The owning fragment's handler; it receives a what=2 message carrying the row position
	 * whenever a selection mark is toggled.
	 */
	private Handler handler;

	public DownloadManager3 mDownloadManager;
	private DownLoadLockedFrag fragment;
	/**
	 * Maps name + timecode to list position, the same key mHandler builds from a DownloadFile, so
	 * progress for a file no longer in the list is dropped.
	 */
	private Map<String,Integer> listIndexMap = new HashMap<String,Integer>();
	private ListView listView;
	DisplayImageOptions  options ;
	/**
	 * Receives download updates from the download manager and runs on the thread whose looper was
	 * current when the adapter was built.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DownloadFile file = (DownloadFile)msg.obj;
			String key = file.filename + file.timecode;
			final Integer index = listIndexMap.get(key);
			// A file not found in listIndexMap, for example after the list was reloaded without
			// initIndexMap, is ignored.
			if(null==index)		return;
			SDCardFileEntity entity = listViewdatas.get(index);
			entity.setDownProgress(file.downloadSize);
			entity.setDownloadStatus(file.downloadState);
			entity.setLocalname(file.localname);
            // Status 5 puts up a modal, non-cancelable spinner; an exception while building or
            // showing it is swallowed and the message is otherwise dropped.
            if(entity.getDownloadStatus() == 5){
                try {
                    dialog = new ProgressDialog(fragment.getActivity());
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    dialog.setMessage(fragment.getActivity().getString(R.string.operation_wait));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (Exception e) {

                }
            }else{
                // Any status other than 5 closes the spinner that status 5 opened, then refreshes
                // the row.
                if (dialog != null){
                    dialog.dismiss();
                }
                // On a finished download the file is recorded in the download table, and its local
                // name is stored with the current device version, which videoPlayerListener later
                // reads to pick a player.
                if (entity.getDownloadStatus() == 3){
                    SDCardFileEntity dataEntity = listViewdatas.get(index);
                    TableDownloadFileInfoUtil tableDownloadFileInfoUtil = new TableDownloadFileInfoUtil(fragment.view.getContext());
                    tableDownloadFileInfoUtil.insert(dataEntity.getName(), dataEntity.getTime(), dataEntity.getSize(), dataEntity.getLocalname());

                    String currVersion = Utils.getValueFromPrefrence(fragment.view.getContext(),Utils.curDeviceVersionPrefence);
                    TableFileTypeUtil tableFileTypeUtil = new TableFileTypeUtil(fragment.view.getContext());
                    tableFileTypeUtil.insert(currVersion, dataEntity.getLocalname());

                }
                updateView(index);
            }
		};
	};
	private ProgressDialog dialog;

	/**
	 * Rebuilds the name + timecode lookup from scratch; with a null list the map is left empty and
	 * every progress message is ignored.
	 */
	public void initIndexMap(){
		listIndexMap.clear();
		if(listViewdatas == null){
			return;
		}
		for(int i= 0;i<listViewdatas.size();i++){
			SDCardFileEntity entity = listViewdatas.get(i);
			String key = entity.getName() + entity.getTimecode();
			listIndexMap.put(key, i);
		}
	}
	
	
	public DownloadLocalListAdapter(DownLoadLockedFrag fragment, ArrayList<SDCardFileEntity> listViewdatas,
			Handler handler, ImageLoader imageLoader) {
		// The inflater comes from the fragment's view, so the fragment view must exist before the
		// adapter is built.
		this.inflater = (LayoutInflater) fragment.view.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.listViewdatas = listViewdatas;
		this.handler = handler;
		mDownloadManager = DownloadManager3.getInstance();
		// Registers this adapter's handler with the shared download manager so its progress
		// messages reach mHandler.
		mDownloadManager.setHandler(mHandler);
		this.imageLoader = imageLoader;
		// A failed, empty or pending load all show the same placeholder image, and images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.picture_no)
		.showImageForEmptyUri(R.mipmap.picture_no)
		.showImageOnFail(R.mipmap.picture_no)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		initIndexMap();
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
	
	public void setListView(ListView listView){
		this.listView = listView;
	}
	/**
	 * Each id is a list position written as a decimal string; a non-numeric id throws
	 * NumberFormatException and one outside the list throws IndexOutOfBoundsException.
	 */
	public void batchDownload(final ArrayList<String> selectids){
		// First pass marks every not-yet-downloaded file as waiting (4) so the repaint shows them
		// all as queued before any task starts.
		for(int i=0;i<selectids.size();i++){
			String id = selectids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(id));
			if(entity.getDownloadStatus() != 3){				
				entity.setDownloadStatus(4);
			}
		}
		
		this.notifyDataSetChanged();
		// Second pass queues the tasks, skipping files already downloaded (3), and uses the
		// position as the entity and download id.
		for(int i=0;i<selectids.size();i++){
			String id = selectids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(id));
			if(entity.getDownloadStatus() != 3){
				entity.setId(Integer.valueOf(id));
				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = 4;
				file.downloadSize = entity.getDownProgress();
				// The size string must parse as an int; a larger or non-numeric value throws
				// NumberFormatException.
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode = entity.getTimecode();
				mDownloadManager.startDownload(file);
			}
		}
	}
	/**
	 * Stops all tasks in the shared manager; the entity statuses are left as they are here and
	 * change only through later manager messages.
	 */
	public void stopAllDownload(){
		mDownloadManager.stopAllDownloadTask();
	}
	/**
	 * Disabling every item turns off the ListView's own item clicks; each row instead gets its own
	 * click listener in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		// Recycled rows keep their holder in the view tag, so every field set below must be reset
		// for the new entity.
		final ViewHolder holder;
		final SDCardFileEntity entity = listViewdatas.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.download_listitem,
					null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) view
					.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) view
					.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) view
					.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) view
					.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) view
					.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) view
					.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView) view
					.findViewById(R.id.download_btn_img);
			holder.download_alreay_text = (TextView) view
					.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout= (LinearLayout) view
					.findViewById(R.id.download_progress_layout);
			holder.download_progressbar= (ProgressBar) view
					.findViewById(R.id.download_progressbar);
			holder.download_progress_text= (TextView) view
					.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.mipmap.download_tag_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		

		// Storing the shown entity lets the asynchronous thumbnail callback check whether the row
		// still belongs to it.
		holder.entity = entity;
		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// Converts the byte count to megabytes rounded to two decimals: 1234567 bytes gives 1.177
		// MB, times 100 is 117.7, rounded 118, so the text reads "1.18Mb".
		float size= Math.round(Float.valueOf(entity.getSize())/(1024*1024) * 100) / 100.0f;
		holder.sizeText.setText(String.valueOf(size) + "Mb");
		
		// Clears any thumbnail left over from a recycled row before the new one loads.
		holder.file_thumb_img.setImageResource(R.mipmap.picture_no);

		String path = entity.getPath();

		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			// 取得相对路径
			path = path.substring(3, path.length());
			path = path.replace("\\", "/");
			// Video and image files use different thumbnail URL templates.
			if(entity.isVideo()){
				this.imageLoader.displayImage(
						HttpUtils.getVideoFilesImage.replace("FileNameXXX", path),
						holder.file_thumb_img, options, animateFirstListener);
			}else{
				this.imageLoader.displayImage(
						HttpUtils.getImageFilesImage.replace("FileNameXXX", path),
						holder.file_thumb_img, options, animateFirstListener);
			}
			
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			// On this device type the entity already carries a complete thumbnail URL.
			this.imageLoader.displayImage(entity.getThumbURL(), holder.file_thumb_img, options, animateFirstListener);
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            //判断图片是否存在，不存在再去下载
            if(new File(entity.getPreviewPath()).exists()){
                Glide.with(fragment)
                        .load(entity.getPreviewPath())
                        .apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
                        .into(holder.file_thumb_img);
            }else {
                // When no preview file exists on disk the cover is fetched from the device and
                // drawn in onCompleted; start and failure are ignored, so a failed fetch leaves
                // the placeholder in place.
                DeviceThumbHelper.getInstance().requestVideoCoverThumb(entity, new OnRequestListener<SDCardFileEntity>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(String result) {

                    }

                    @Override
                    public void onCompleted(SDCardFileEntity result, byte[] bytes) {
                        // Drawn only while the row still shows the entity it asked for; a row
                        // recycled for another file in the meantime is left alone.
                        if (result == holder.entity) {
                            Glide.with(fragment)
                                    .load(result.getPreviewPath())
                                    .apply(new RequestOptions().placeholder(R.mipmap.default_bigmap))
                                    .into(holder.file_thumb_img);

                        }
                    }
                });
            }
		}

		if (entity.isSelect()) {
			holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
		} else {
			holder.select_img
					.setImageResource(R.mipmap.hw_my_album_select_un);
		}

		// Toggles both the entity flag and the mark image at once, then tells the fragment which
		// position changed.
		holder.select_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.isSelect()) {
					holder.select_img
							.setImageResource(R.mipmap.hw_my_album_select_un);

					entity.setSelect(false);
				} else {
					holder.select_img
							.setImageResource(R.mipmap.hw_my_album_select);

					entity.setSelect(true);
				}
				Message msg=new Message();
				msg.what=2;
				msg.arg1=position;
				handler.sendMessage(msg);
			}
		});

		// 根据下载状态
		int status = entity.getDownloadStatus();
		// Sets the download area for each status; statuses 1 and 5 change nothing here.
		switch (status) {
		case 0:  //未下载

				holder.download_btn_img
						.setImageResource(R.mipmap.doanload_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text
						.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);

			break;
		case 1:

			break;
		case 2:// 正在下载

				holder.download_btn_img
						.setImageResource(R.mipmap.stop_btn_img);
				holder.download_btn_img.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				// The progress is shown as a percentage and also fed to the progress bar, so it is
				// expected to lie in 0 to 100.
				holder.download_progress_text.setText(entity.getDownProgress() + "%");
				holder.download_progressbar.setProgress(entity.getDownProgress());

			break;
		case 4:// 等待下载

			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text
					.setText(R.string.waitdownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
			break;
		case 3:// 下载成功

			holder.download_btn_img.setVisibility(View.GONE);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text
					.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			break;
		case 5:
			break;
		}


		// A downloaded file plays from local storage; any other status plays the file from the
		// device.
		if (entity.getDownloadStatus() == 3) {
			view.setOnClickListener(new videoPlayerListener(entity
					.getLocalname()));
		} else {
			view.setOnClickListener(new OnlineVideoPlayerListener(entity.getPath() ));
		}

		// The listener captures this entity, holder and position; it is replaced on every bind, so
		// a recycled row never acts on its old file.
		holder.download_btn_img
				.setOnClickListener(new downloadBtnOnClickListener(entity,
						holder,position));

		// Selection mode hides the download button whatever the status, then the mark is shown
		// instead.
		if (entity.isSelectMode()) {
			holder.select_img.setVisibility(View.VISIBLE);
			holder.download_btn_img.setVisibility(View.GONE);

		} else {
			holder.select_img.setVisibility(View.GONE);

			// 如果是已经下载的则不显示下载按钮
			if (entity.getDownloadStatus() == 3) {
				holder.download_btn_img.setVisibility(View.GONE);
			} else {
				holder.download_btn_img.setVisibility(View.VISIBLE);

			}

		}
		return view;
	}

	/**
	 * Repaints one row in place instead of calling notifyDataSetChanged; rows off screen are
	 * skipped and get their state when getView binds them.
	 */
	private void updateView(int index){
		int firstVisibleIndex = listView.getFirstVisiblePosition();
		int lastVisibleIndex = listView.getLastVisiblePosition();
		if(index<firstVisibleIndex || index>lastVisibleIndex){
			return;
		}
		// Child views are indexed from the first visible row: with rows 10 to 15 shown, position
		// 12 is child 2.
		View view = listView.getChildAt(index - firstVisibleIndex);
		SDCardFileEntity entity = listViewdatas.get(index);
		ViewHolder holder = (ViewHolder) view.getTag();

		int status = entity.getDownloadStatus();
		switch (status) {
		case 0:  //未下载

			holder.download_btn_img
					.setImageResource(R.mipmap.doanload_btn);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text
					.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			// Resets the bar to the entity's stored progress so a stopped download does not keep
			// its old fill.
			holder.download_progressbar.setProgress(entity.getDownProgress());

			break;
		case 2:
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_text.setText(entity.getDownProgress()+"%");
			holder.download_progressbar.setProgress(entity.getDownProgress());
			break;
		case 3:  //下载成功
			holder.download_btn_img.setVisibility(View.GONE);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text
					.setText(R.string.alreadydownload);

			holder.download_progress_layout.setVisibility(View.GONE);
			break;
		// Covers waiting and any other status, showing the progress area without changing its
		// values.
		default:
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			break;
		}

		// The click target is replaced here because a download that just finished must now open
		// the local copy.
		if (entity.getDownloadStatus() == 3) {
			view.setOnClickListener(new videoPlayerListener(entity
					.getLocalname()));
		} else {
			view.setOnClickListener(new OnlineVideoPlayerListener(entity.getPath() ));
		}
	}

	class ViewHolder {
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


	// 针对已下载的视频文件进行播放的操作
	class videoPlayerListener implements View.OnClickListener {

		/**
		 * Local name of the downloaded file, relative to FileUtil.LOCAL_FILE_PATH.
		 */
		String filename;

		public videoPlayerListener(String filename) {
			this.filename = filename;
		}

		@Override
		public void onClick(View v) {

			TableFileTypeUtil tableFileTypeUtil=new TableFileTypeUtil(fragment.getContext());
			// Loads the file-name-to-device-version table written by mHandler when a download
			// finished.
			HashMap<String,String> hashMap=tableFileTypeUtil.query();
			String vedioPath = FileUtil.LOCAL_FILE_PATH + filename;

			// The lookup key is the part after the last slash, matching how the local name was
			// stored.
			String Filename = vedioPath.substring(vedioPath.lastIndexOf("/") + 1);
			String fileType = hashMap.get(Filename);
			LuLog.i("TableUtil", Filename + ":" + fileType);
			if (fileType != null) {
				// Versions starting with these three prefixes open PlayBackActivity_H; any other
				// version, or a file with no recorded version, opens PlayBackActivity with the
				// same extras.
				if (fileType.startsWith("HDC300V01") || fileType.startsWith("HDC400V01") || fileType.startsWith("HDC200")) {
					Intent intent = new Intent();
					intent.putExtra("vedioPath", vedioPath);
					intent.putExtra("vedioName", filename);
					intent.putExtra("Filename", Filename);
                    intent.putExtra("enterType", 1);
					intent.setClass(fragment.getActivity(),
							PlayBackActivity_H.class);
					fragment.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("vedioPath", vedioPath);
					intent.putExtra("vedioName", filename);
					intent.putExtra("Filename", Filename);
                    intent.putExtra("enterType", 1);
					intent.setClass(fragment.getActivity(),
							PlayBackActivity.class);
					fragment.startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("vedioPath", vedioPath);
				intent.putExtra("vedioName", filename);
				intent.putExtra("Filename", Filename);
                intent.putExtra("enterType", 1);
				intent.setClass(fragment.getActivity(),
						PlayBackActivity.class);
				fragment.startActivity(intent);

			}
		}
	}


	// 针对未下载的视频文件的播放操作
	class OnlineVideoPlayerListener implements View.OnClickListener {

		/**
		 * Holds the playback URL built in the constructor, or the raw device path for a device
		 * type not handled there.
		 */
		String filepath;

		public OnlineVideoPlayerListener(String filepath ) {
			this.filepath = filepath;

			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				// Same path conversion as for thumbnails, then substituted into the video download
				// URL template.
				filepath = filepath.substring(3, filepath.length());
				filepath = filepath.replace("\\", "/");
				this.filepath = HttpUtils.downLoadVideoFile.replace(
						"FileNameXXX", filepath);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				// Builds an http URL from the device address followed by the file path.
				this.filepath = String.format(
						"http://%s%s", LuMstarDataCenter.ADDRESS, filepath);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				// Builds the URL for port 8080 on the device IP.
				this.filepath = LuJieLiDataCenter.formatUrl(LuJieLiDataCenter.DEVICE_IP,8080, filepath);
			}

		}

		@Override
		public void onClick(View v) {
			// 没有下载的进行播放
			if (Utils.g_deviceModel == 6) {
				Utils.playOnlineVideoBySystem(filepath,fragment.view.getContext());
			}
		}
	}

	/**
	 * Handles the per-row download button according to the entity status at the moment of the tap.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {


		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public downloadBtnOnClickListener(SDCardFileEntity entity,
				ViewHolder holder,int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;

		}

		@Override
		public void onClick(View v) {

			// 如果是未下载的, 则按钮；显示 停止
			int downloadStatus = entity.getDownloadStatus();
			switch (downloadStatus) {
			case 0:// 未下载
				// The row position becomes the download id, which stopDownload later uses to
				// cancel this task.
				entity.setId(position);
				entity.setDownloadStatus(4);
				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = 4;
				file.downloadSize = entity.getDownProgress();
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode = entity.getTimecode();
				// The row is switched to waiting right away; the manager's later messages update
				// it through mHandler.
				holder.download_alreay_text
						.setText(R.string.waitdownload);
				holder.download_btn_img
						.setImageResource(R.mipmap.stop_btn_img);
				mDownloadManager.startDownload(file);
				break;
			case 2:// 正在下载
				// Stops the task that is currently downloading; the status change comes back
				// through mHandler.
				mDownloadManager.stopIngDownload();
				break;
			case 4:// 等待下载
				// A queued file is put back to not downloaded locally before the manager is told
				// to drop its task.
				entity.setDownloadStatus(0);
				holder.download_alreay_text
						.setText(R.string.undownload);
				holder.download_btn_img
						.setImageResource(R.mipmap.doanload_btn);
				mDownloadManager.stopDownload(position);
				break;
			case 3:// 下载成功
				// 不做处理
				break;
			}
		}
	}

	/**
	 * Fades in an image the first time its URI finishes loading; later loads of the same URI, even
	 * in another row, appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the set of already-shown URIs is shared by every adapter instance; entries
		 * are added and never removed here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains and add are two separate calls, so two rows finishing the same URI at
				// once may both fade in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}

			}
		}
	}
}
