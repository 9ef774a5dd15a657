/*
 * Shows the camera's video files in a list, marks the ones already present in the local video
 * folder, and lets the user select entries to download, delete or lock on the device. The
 * selection is kept in selectItem as decimal-string indexes into imageList. Delete and lock run on
 * worker threads, replace imageList with a filtered copy and post what 3 or 8 to
 * DownLoadImageHandler, which rebinds the adapter. The owner's topHandler receives what 4 when an
 * action is confirmed, what 5 with total and selected counts, and what 10 after a lock. A Jieli
 * delete finishes only when handleFileDeleteResult has seen every pending path.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garretro.campalviper.R;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.adapter.DownloadVideoListAdapter;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadVideoFrag extends Fragment {
	public ListView listview;
	/**
	 * Static and set only in onCreateView; every dialog and toast here uses it, so those methods
	 * need the view to have been created first.
	 */
	public static Context context;
	public DownloadVideoListAdapter adapter;
	public ArrayList<SDCardFileEntity> imageList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public DownLoadImageHandler imageFragFHandler;
	public View view;
	public LinearLayout downlayout;
	public ImageView downloadBtn;
	public ImageView deleteBtn;
	public TextView downloadselectnumber;
	/**
	 * Positions are stored as strings, so contains and remove compare by value; they point into
	 * the current imageList and are cleared each time that list is rebuilt.
	 */
	public ArrayList<String> selectItem;
	private TextView nofileText;
	/**
	 * Device paths of a pending Jieli delete; handleFileDeleteResult removes each path as it is
	 * reported.
	 */
	private List<String> willDeleteList = new ArrayList<String>();
	public ProgressDialog dialog;
	private Handler topHandler;

	public DownLoadVideoFrag(){}
	/**
	 * imageList and topHandler are only assigned here; the no-argument constructor leaves both
	 * null.
	 */
	@SuppressLint("ValidFragment")
	public DownLoadVideoFrag(ArrayList<SDCardFileEntity> list, Handler handler) {
		imageList = list;
		topHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view
				.findViewById(R.id.downloadselectnumber);
		nofileText = (TextView) view.findViewById(R.id.nofileText);
		// Runs before the adapter is built, so each entity already has its download status on
		// first bind.
		initDataList();
		
		// Initialize the data view
		try {
			LuLog.i("downloadImageFramg", String.valueOf(imageList.size()));
			// nofileText is only hidden here, so it stays visible for an empty list.
			if (imageList.size() > 0) {
				nofileText.setVisibility(View.GONE);
			}
			adapter = new DownloadVideoListAdapter(this,
					imageList, imageFragFHandler, imageLoader);
		} catch (Exception e) {
			LuLog.d("exception", e.toString());
		}
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		// The two true flags make Universal Image Loader pause loading both while scrolling and
		// while flinging.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// Created after the adapter, so the select, download, delete and lock methods need
		// onCreateView to have run.
		selectItem = new ArrayList<String>();
		return view;
	}

	/**
	 * Creates the progress dialog if it does not exist yet.
	 */
	public void initDialog() {
		// Built once and reused, so later deletes only change its message and show it again.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Matches device entries to the local video folder by file name alone: an entry named A.MP4
	 * with a local A.MP4 gets status 3 and that local name, any other gets 0 and null. If
	 * listFiles returns null, for example when the folder is missing, every entry gets 0.
	 */
	public void initDataList() {
		File file = new File(FileUtil.VIDEO_FILE_PATH);
		File[] videoList = file.listFiles();
		ArrayList<String> fileStrList = new ArrayList<String>();
		if (null != videoList) {
			for (File b : videoList) {
				fileStrList.add(b.getName());
			}
		}
		if (null != imageList) {
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity entity = imageList.get(i);
				String videoName = entity.getName();
				if (fileStrList.contains(videoName)) {
					entity.setDownloadStatus(3);
					entity.setLocalname(videoName);
				} else {
					entity.setDownloadStatus(0);
					entity.setLocalname(null);
				}
			}
		}
	}

	public void stopAllDownload() {
		adapter.stopAllDownload();
	}

	public void setDeletBtnOnclick() {
		if (selectItem.size() > 0) {
			// The positive slot carries the cancel label and does nothing; the confirm label sits
			// on the negative slot, which starts the work.
			new AlertDialog.Builder(context)
					.setMessage(context.getResources().getString(R.string.confirm_delete_file))
					.setPositiveButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
					.setNegativeButton(context.getResources().getString(R.string.confirm), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							topHandler.sendEmptyMessage(4);
							// deleteThread is a Thread but is wrapped in a new Thread, so its run
							// executes on that outer thread.
							deleteThread deleteSD = new deleteThread();
							new Thread(deleteSD).start();
						}
					})
					.show();

		} else {
			xToast.makeText(context,
					context.getResources().getString(R.string.select_no_file))
					.show();
		}
	}

	public void setDownloadBtnOnclick() {
		if (selectItem.size() > 0) {
			new AlertDialog.Builder(context)
					.setMessage(context.getResources().getString(R.string.confirm_download_file))
					.setPositiveButton(context.getResources().getString(R.string.cancel), 
							new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
					.setNegativeButton(context.getResources().getString(R.string.confirm), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							topHandler.sendEmptyMessage(4);
							// The adapter receives the index strings directly, not the entities.
							adapter.batchDownload(selectItem);
						}
					})
					.show();
		} else {
			xToast.makeText(context,
					context.getResources().getString(R.string.select_no_file))
					.show();
		}
	}

	public void setLockBtnOnclick() {
		if (selectItem.size() > 0) {
			// Uses the app's own dialog view, where the positive button is confirm, unlike the two
			// dialogs above.
			new com.solbetro.roprocam.view.AlertDialog(context)
					.builder()
					.setTitle(context.getResources().getString(R.string.notice))
					.setMsg(context.getResources().getString(R.string.confirm_lock_file))
					.setPositiveButton(context.getResources().getString(R.string.confirm), 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									topHandler.sendEmptyMessage(4);
									lockThread locksd = new lockThread();
									new Thread(locksd).start();
								}
							})
					.setNegativeButton(context.getResources().getString(R.string.cancel),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							})
					.show();
		} else {
			xToast.makeText(context,
					context.getResources().getString(R.string.select_no_file))
					.show();
		}
	}

	/**
	 * Locks the selected files on the device, then moves those it locked out of this list into
	 * DownLoadFileActivity.tempLockList. Any downloaded copy is moved from VIDEO_FILE_PATH to
	 * LOCAL_FILE_PATH.
	 */
	class lockThread implements Runnable {

		@Override
		public void run() {
			// Equal counts are taken to mean every entry is selected, and one lock-all request is
			// sent instead of one per file. Only the files the camera locked (result 0) go into
			// lockedList.
			ArrayList<String> lockedList = new ArrayList<String>();
			if (imageList.size() == selectItem.size()) {// batch lock
				String result = HttpUtils
						.submitGetData(HttpUtils.lockAllFile);
				if (new ParseXml().readStringXmlOut(result) == 0) {
					lockedList.addAll(selectItem);
				}
			} else {
				for (int j = 0; j < selectItem.size(); j++) {
					String position = selectItem.get(j);
					SDCardFileEntity entity = imageList.get(Integer
							.valueOf(position));
					String url = HttpUtils.lockFile.replace(
							"#FILEPATH#", entity.getPath());
					if (new ParseXml().readStringXmlOut(HttpUtils.submitGetData(url)) == 0) {
						lockedList.add(position);
					}
				}
			}
			// Walks by index so each position can be checked against lockedList; locked entries go
			// to the shared tempLockList and a local copy, if any, is moved, with the result of
			// renameTo not checked.
			ArrayList<SDCardFileEntity> tempList = new ArrayList<SDCardFileEntity>();
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity entity = imageList.get(i);
				if (lockedList.contains(String.valueOf(i))) {
					DownLoadFileActivity.tempLockList.add(entity);
					try {
						String localpath = FileUtil.VIDEO_FILE_PATH + entity.getName();
						File file1 = new File(localpath);
						if (file1.exists()) {
							file1.renameTo(new File(FileUtil.LOCAL_FILE_PATH
									+ entity.getName()));
						}
					} catch (Exception re) {
					}
				} else {
					tempList.add(entity);
				}
			}
			// The list is replaced on this worker thread; what 3 then points the adapter at the
			// new list on the handler's thread.
			imageList = tempList;
			Message msg = new Message();
			msg.what = 3;
			imageFragFHandler.sendMessage(msg);
			// Cleared after the rebuild because the stored indexes no longer match the shortened
			// list.
			selectItem.clear();
			topHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * result starts at -1 and keeps the last per-file answer; a position counts as deleted only
	 * when its own request returned 0.
	 */
	class deleteThread extends Thread {
		private int result = -1;

		@Override
		public void run() {
			Looper.prepare();
			// nvt and mstar delete the selected files one by one
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt
					|| Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				imageFragFHandler.sendEmptyMessage(7);
				ArrayList<String> array = new ArrayList<String>();
				for (int i = 0; i < selectItem.size(); i++) {
					String position = selectItem.get(i);
					String path = imageList.get(Integer.valueOf(position)).getPath();
					if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
						// Backslashes in the device path are encoded as %5c before filling the
						// FileNameXXX slot, for example A:\x.MP4 becomes A:%5cx.MP4.
						String newUrl = path.replace("\\", "%5c");
						newUrl = HttpUtils.deleteOneFile.replace("FileNameXXX",
								newUrl);
						String resultXml = HttpUtils.submitGetData(newUrl);
						ParseXml parseXml = new ParseXml();
						this.result = parseXml.readStringXmlOut(resultXml);
					} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
						result = LuMstarDataCenter.deleteDeviceFile(path);
					}
					if (result == 0) {
						array.add(position);
					}
				}
				// With at least one success the list is rebuilt and what 3 closes the dialog
				// without a toast; with none, what 10 closes it and shows the failure toast.
				if (array.size() > 0) {
					ArrayList<SDCardFileEntity> tempList = new ArrayList<SDCardFileEntity>();
					for (int i = 0; i < imageList.size(); i++) {
						SDCardFileEntity file = imageList.get(i);
						if (!array.contains(String.valueOf(i))) {
							tempList.add(file);
						}
					}
					imageList = tempList;
					Message msg = new Message();
					msg.what = 3;
					imageFragFHandler.sendMessage(msg);
					selectItem.clear();
				} else {
					imageFragFHandler.sendEmptyMessage(10);
				}
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				// Jieli sends all paths in one request; a status other than 1 abandons the pending
				// list and reports failure, otherwise completion comes through
				// handleFileDeleteResult.
				imageFragFHandler.sendEmptyMessage(7);
				willDeleteList.clear();
				for (int i = 0; i < selectItem.size(); i++) {
					String position = selectItem.get(i);
					String path = imageList.get(Integer.valueOf(position)).getPath();
					willDeleteList.add(path);
				}
				
                LuJieLiDataCenter.shareInstance().getDeviceClient().tryToDeleteFile(willDeleteList, new SendResponse() {
                    @Override
                    public void onResponse(Integer status) {
                        if (status.intValue() != 1) {
                            willDeleteList.clear();
                            imageFragFHandler.sendEmptyMessage(10);
                        }
                    }
                });
			}
		}
	}

	/**
	 * Mode 1 leaves select mode but keeps the select flags and selectItem; any other mode clears
	 * the selection, enters select mode and reports the new counts.
	 */
	public void changeMode(int mode) {
		if (mode == 1) {
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity file = imageList.get(i);
				file.setSelectMode(false);
			}
		} else {
			selectItem.clear();
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity file = imageList.get(i);
				file.setSelect(false);
				file.setSelectMode(true);
			}
			sendSelectedChange();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * arg1 is the list size and arg2 the selection size, for example 12 and 3 when three of twelve
	 * entries are selected.
	 */
	public void sendSelectedChange() {
		Message msg = new Message();
		msg.what = 5;
		msg.arg1 = imageList.size();
		msg.arg2 = selectItem.size();
		topHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor in onCreateView, so it runs on the thread that
	 * created the view; worker threads post here to touch views and the adapter.
	 */
	class DownLoadImageHandler extends Handler {

		public DownLoadImageHandler() {
		}

		public DownLoadImageHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			LuLog.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				int position = msg.arg1;
				ListItemChange(position);
				break;
			case 3:
				if (imageList.size() == 0) {
					nofileText.setVisibility(View.VISIBLE);
				}
				// Reassigned because lock and delete replace imageList with a new list object;
				// initIndexMap then runs against the new data.
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				// The dialog is only created by case 7, so after a lock it can still be null; the
				// catch absorbs that.
				try {
					dialog.dismiss();
				} catch (Exception ee) {
				}
				break;
			case 4:
				// arg1 is the list position and arg2 the progress value stored on that entity.
				int progressposition = msg.arg1;
				int progress = msg.arg2;
				imageList.get(progressposition)
						.setDownProgress(progress);
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				break;
			case 7:
				initDialog();
				dialog.setMessage(getString(R.string.deleting_files));
				dialog.show();
				break;
			case 8:
				// Same rebinding as case 3, plus a success toast; reached only from
				// handleFileDeleteResult.
				if (imageList.size() == 0) {
					nofileText.setVisibility(View.VISIBLE);
				}
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				try {
					dialog.dismiss();
				} catch (Exception ee) {
				}
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.delete_success)).show();
				break;
			case 9:
				// Clears each selected entity's flag before emptying selectItem, since the flags
				// are found through the stored positions.
				for (int i = 0; i < selectItem.size(); i++) {
					String position1 = selectItem.get(i);
					imageList.get(Integer.valueOf(position1)).setSelect(false);
				}
				adapter.listViewdatas = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			case 10:
				try {
					dialog.dismiss();
				} catch (Exception ee) {
				}
				xToast.makeText(context,
						context.getResources().getString(R.string.delete_fail))
						.show();
				break;
			}
		}
	}

	/**
	 * The adapter sets the entity's select flag before posting what 2, and this mirrors it into
	 * selectItem; remove takes a String, so it removes by value and not by index.
	 */
	public void ListItemChange(int position) {
		if (imageList.get(position).isSelect()) {
			selectItem.add(String.valueOf(position));
		} else {
			selectItem.remove(String.valueOf(position));
		}
		sendSelectedChange();
	}

	public void selectAll() {
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity file = imageList.get(i);
			file.setSelect(true);
			// The contains check keeps a position from being added twice when some entries were
			// already selected.
			if (!(selectItem.contains(String.valueOf(i))))
				selectItem.add(String.valueOf(i));
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	public void selectCancer() {
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity file = imageList.get(i);
			file.setSelect(false);
			if (selectItem.contains(String.valueOf(i)))
				selectItem.remove(String.valueOf(i));
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	public void notifyDataSetChange() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlocked entries are appended at the end, unselected, so existing positions in selectItem
	 * stay valid; the shared list is emptied afterwards so they are not added again.
	 */
	public void unlockNotify() {
		for (SDCardFileEntity file : DownLoadFileActivity.tempunLockList) {
			file.setSelect(false);
			imageList.add(file);
		}
		adapter.notifyDataSetChanged();
		DownLoadFileActivity.tempunLockList.clear();
		if (imageList.size() > 0) {
			nofileText.setVisibility(View.GONE);
		} else {
			nofileText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除指定文件的返回
	 * @param result
	 * @param path
	 */
	public void handleFileDeleteResult(String result, String path) {
		// Calls with no delete pending are ignored, and a repeated path does not count twice
		// because it is removed only if still present. With three pending paths, the third
		// distinct report drops every selected position from imageList and posts what 8.
		if (willDeleteList.size() == 0) return;
		if (willDeleteList.contains(path)) willDeleteList.remove(path);
		if (willDeleteList.size() == 0) {
			ArrayList<SDCardFileEntity> tempList = new ArrayList<SDCardFileEntity>();
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity file = imageList.get(i);
				if (!selectItem.contains(String.valueOf(i))) {
					tempList.add(file);
				}
			}
			imageList = tempList;
			Message msg = new Message();
			msg.what = 8;
			imageFragFHandler.sendMessage(msg);
			selectItem.clear();
		}
	}

}
