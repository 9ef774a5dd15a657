/*
 * Shows the camera's image files in a list, marks those already saved in the local image folder,
 * and lets the user select, batch-download or delete them. The selection is kept as position
 * strings in selectItem, in step with each entity's select flag, and each change sends the total
 * and selected counts to the handler given by the creator. Messages from the adapter and the
 * delete worker go to the inner handler, which updates the list on the main thread. nvt and mstar
 * devices delete one file at a time and report at once; for jieli devices the list is rebuilt only
 * after handleFileDeleteResult has seen every requested path. onCreateView must run before the
 * selection, download and delete methods, since it creates the adapter, handler and selectItem.
 */
package com.solbetro.roprocam.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.adapter.DownloadImageListAdapter;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.AlertDialog;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadImageFrag extends Fragment{
	public View view;
	public ListView listview;
	
	/**
	 * Static, so it is shared by every instance and holds the context of the view inflated most
	 * recently.
	 */
	public static Context context;

	/**
	 * Replaced by a new list after a successful delete; the handler then points
	 * adapter.listViewdatas at the new list so the adapter follows it.
	 */
	public ArrayList<SDCardFileEntity> imageList;

	public DownLoadImageHandler imageFragFHandler;

	/**
	 * Positions are stored as decimal strings such as "3", so contains and remove(Object) match by
	 * value and never remove by index.
	 */
	public ArrayList<String> selectItem;// 标识选择的Item

	public DownloadImageListAdapter adapter;// 自定义基本适配器

	public LinearLayout downlayout;
	public ImageView downloadBtn;
	public ImageView deleteBtn;

	public TextView downloadselectnumber;
	private TextView nofileText;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public ProgressDialog dialog;
	/**
	 * Paths of a pending jieli delete; handleFileDeleteResult removes each path as the device
	 * reports it.
	 */
	private List<String> willDeleteList = new ArrayList<String>();
	/**
	 * Receives what=4 when a download or delete is confirmed, and what=5 carrying the list and
	 * selection counts.
	 */
	private Handler topHandler;

	/**
	 * Leaves imageList and topHandler null; onCreateView reads imageList.size(), so the list must
	 * be set before the view is created.
	 */
	public DownLoadImageFrag() {
	}

	public DownLoadImageFrag(ArrayList<SDCardFileEntity> fileList,
			Handler handler) {
		this.imageList = fileList;
		this.topHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		view = layoutInflater.inflate(R.layout.download_listview, viewGroup,
				false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
		nofileText = (TextView) view.findViewById(R.id.nofileText);
		// Runs before the adapter is built, so rows already present locally show their downloaded
		// status from the first draw.
		initDataList();
		LuLog.i("downloadImageFramg", String.valueOf(imageList.size()));
		// The no-file text is hidden only here; when the list is empty, its visibility comes from
		// the layout.
		if (imageList.size() > 0) {
			nofileText.setVisibility(View.GONE);
		}

		adapter = new DownloadImageListAdapter(this, imageList,
				imageFragFHandler, imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);

		// ImageLoader.getInstance returns the library's shared loader, and init configures it with
		// the application context.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				view.getContext().getApplicationContext()).build();
		imageLoader.init(config);
		// The two true flags pause image loading both while the list is dragged and while it
		// flings.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true) );
		
		selectItem = new ArrayList<String>();
		return view;
	}

	public void initDialog() {
		if (null == dialog) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Matches only by exact file name. listFiles returns null when the folder is missing, so then
	 * nothing is marked.
	 */
	public void initDataList(){
		File fileDir = new File(FileUtil.IMAGE_FILE_PATH);
		File[] files = fileDir.listFiles();
		ArrayList<String> datas = new ArrayList<String>();
		if (files != null && files.length > 0) {
			for (File file : files) {
				datas.add(file.getName());
			}
		}
		if (imageList != null && imageList.size() > 0) {
			for (int j = 0; j < imageList.size(); j++) {
				SDCardFileEntity fileEntity = imageList.get(j);
				String pathName = fileEntity.getName();
				if(datas.contains(pathName)){
					// already present locally: mark as downloaded
					fileEntity.setDownloadStatus(3);
					fileEntity.setLocalname(pathName);
				}
			}
		}
	}

	public void stopAllDownload() {
		adapter.stopAllDownload();
	}

	/**
	 * 删除功能
	 */
	public void setDeletBtnOnclick() {
		// With an empty selection only a toast is shown, and no dialog or thread is started.
		if (selectItem.size() > 0) {
			AlertDialog alertdialog = new AlertDialog(context).builder()
					.setTitle(context.getResources().getString(R.string.notice))
					.setMsg(context.getResources().getString(R.string.confirm_delete_file))
					.setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							topHandler.sendEmptyMessage(4);
							// deleteThread is a Thread but is passed here as a Runnable, so its
							// run method executes on the new thread.
							new Thread(new deleteThread()).start();
						}

					}).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			alertdialog.show();
		} else {
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}

	}

	/**
	 * 单独下载和批量下载
	 */
	public void setDownloadBtnOnclick() {
		if (selectItem.size() > 0) {
			AlertDialog alertdialog = new AlertDialog(context)
					.builder()
					.setTitle(context.getResources().getString(R.string.notice))
					.setMsg(context.getResources().getString(R.string.confirm_download_file))
					.setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							topHandler.sendEmptyMessage(4);
							// The adapter receives the live selectItem list, whose entries are
							// position strings.
							adapter.batchDownload(selectItem);
						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			alertdialog.show();
		} else {
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}

	}

	/**
	 * Flag 1 leaves selection mode but keeps the select flags and selectItem. Any other value
	 * clears all selections, turns selection mode on and reports zero selected.
	 */
	public void changeMode(int flag) {
		if (flag ==1){
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity file = imageList.get(i);
				file.setSelectMode(false);
			}
		}else{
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
	 * For example, 10 images with 3 selected sends what=5 with arg1=10 and arg2=3.
	 */
	public void  sendSelectedChange(){
		Message msg2 = new Message();
		msg2.what = 5;
		msg2.arg1 = imageList.size();
		msg2.arg2 = selectItem.size();
		topHandler.sendMessage(msg2);
	}

	/**
	 * 根据选择改变数目和框的形状
	 * @param position
	 */
	public void ListItemChange(int position) {
		// Reads the flag the adapter set before posting what=2. The contains check keeps a
		// position from being stored twice.
		if (imageList.get(position).isSelect()) {
			// 如果本身已经被标识为已经选择
			if (selectItem.contains(String.valueOf(position))) {
				// do nothing
			} else {
				selectItem.add(String.valueOf(position));
			}
		} else {
			// 该item本身没有被标识为选中
			selectItem.remove(String.valueOf(position));
		}
		sendSelectedChange();
	}

	/**
	 * Marks every row and adds each missing position, so calling it twice leaves no duplicates.
	 */
	public void selectAll() {
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity file = imageList.get(i);
			file.setSelect(true);
			if (selectItem.contains(String.valueOf(i))) {
				// do nothing
			} else {
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}
	
	/**
	 * Clears every flag and removes each position from 0 to size-1 from selectItem.
	 */
	public void selectCancer(){
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity file = imageList.get(i);
			file.setSelect(false);
			if (selectItem.contains(String.valueOf(i))) {
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	/**
	 * 刷新listview数据
	 */
	public void notifyDataSetChange() {
		// The null check lets this run before onCreateView has built the adapter.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Built in onCreateView with the no-arg constructor, so it runs on the main thread's looper;
	 * the delete worker posts here so that view changes happen on that thread.
	 */
	class DownLoadImageHandler extends Handler {
		public DownLoadImageHandler(){
		}

		public DownLoadImageHandler(Looper looper){
			super(looper);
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
				// arg1 is the row whose select flag the adapter has already changed.
				int position = msg.arg1;
				ListItemChange(position);
				break;
			// Case 3 follows an nvt or mstar delete, after imageList has already been replaced; arg1
			// counts the files the camera did not delete.
			case 3:
				if(imageList.size()==0){
					nofileText.setVisibility(View.VISIBLE);
				}
				adapter.listViewdatas = imageList;
				for (int i = 0; i < imageList.size(); i++) {
					SDCardFileEntity file = imageList.get(i);
					file.setSelect(false);
				}
				notifyDataSetChange();
				// Run after the data swap, so the adapter rebuilds its index map from the
				// shortened list.
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				xToast.makeText(context, context.getResources().getString(msg.arg1 == 0 ? R.string.delete_success : R.string.delete_fail))
						.show();
				break;
			case 4:
				// arg1 is the row index and arg2 its download progress; only that entity changes
				// before the redraw.
				int index = msg.arg1;
				int progress = msg.arg2;
				imageList.get(index).setDownProgress(progress);
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				break;
			// Posted at the start of a jieli delete; the dialog is built once and reused.
			case 7:
				initDialog();
				dialog.setMessage(getString(R.string.deleting_files));
				dialog.show();
				break;
			// Posted by handleFileDeleteResult once every jieli path has been reported; it closes
			// the dialog opened by case 7.
			case 8:
				if(imageList.size()==0){
					nofileText.setVisibility(View.VISIBLE);
				}
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				dialog.dismiss();
				xToast.makeText(context, context.getResources().getString(R.string.delete_success))
						.show();
				break;
			// Clears the flags of the selected rows before emptying selectItem, since the
			// positions are needed to find the rows.
			case 9:
				for (int i = 0; i < selectItem.size(); i++) {
					String selectId = selectItem.get(i);
					SDCardFileEntity sitem = imageList.get(Integer
							.valueOf(selectId));
					sitem.setSelect(false);
				}
				adapter.listViewdatas = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			// Sent when every nvt or mstar delete failed, or when the jieli request returned a
			// code other than 1.
			case 10:
				xToast.makeText(context, context.getResources().getString(R.string.delete_fail))
						.show();
				break;
			case 11:
				xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file))
						.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 删除图片
	 */
	class deleteThread extends Thread{
		/**
		 * Holds the last device answer; only 0 counts as a deleted file.
		 */
		private int result = -1;
		private int succFlag = -1;
		private ArrayList<String> deleteFailList = new ArrayList<String>();

		@Override
		public void run(){
			Looper.prepare();
			String sourceStr = HttpUtils.deleteOneFile;
			String pathStr = "";
			String delete = "";
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt || Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				for (int i = 0; i < selectItem.size(); i++) {
					String selectId = selectItem.get(i);
					SDCardFileEntity sitem = imageList.get(Integer.valueOf(selectId));
					pathStr = sitem.getPath();
					if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
						// Backslashes in the camera path become %5c, the URL escape for a
						// backslash, before the path replaces FileNameXXX in the request template.
						pathStr = pathStr.replace("\\", "%5c");
						delete = sourceStr.replace("FileNameXXX", pathStr);
						String backXML = HttpUtils.submitGetData(delete);
						ParseXml xPXML = new ParseXml();
						result = xPXML.readStringXmlOut(backXML);
					} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
						result = LuMstarDataCenter.deleteDeviceFile(pathStr);
					}
					if (result != 0) {
						deleteFailList.add(selectId);
					}
				}
				// A rebuild happens when at least one file was deleted. For example, 2 selected
				// and 2 failed sends what=10 and leaves the list and selection unchanged.
				if (deleteFailList.size() < selectItem.size()) {
					ArrayList<SDCardFileEntity> newList = new ArrayList<SDCardFileEntity>();
					for (int i = 0; i < imageList.size(); i++) {
						boolean flag = false;
						SDCardFileEntity item = imageList.get(i);
						if (selectItem.contains(String.valueOf(i)) && !deleteFailList.contains(String.valueOf(i))) {
							flag = true;
						}
						if (!flag) {
							newList.add(item);
						}
					}
					// The list is rebuilt from unselected positions and from those the camera did not
					// delete. For example, 5 items with "1" and "3" selected leave the items at 0, 2
					// and 4, and also 3 when deleting it failed.
					imageList = newList;
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = deleteFailList.size();
					imageFragFHandler.sendMessage(msg);
					selectItem.clear();// 删除事件完成后清空SELECTITEM中的数据，不然会导致又重新选中
					
				} else {
					imageFragFHandler.sendEmptyMessage(10);
				}
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				// Shows the progress dialog before the request, because completion is reported
				// later, one path at a time.
				imageFragFHandler.sendEmptyMessage(7);
				willDeleteList.clear();
				for (int i = 0; i < selectItem.size(); i++) {
					String selectId = selectItem.get(i);
					SDCardFileEntity item = imageList.get(Integer.valueOf(selectId));
					String filePath = item.getPath();
					willDeleteList.add(filePath);
				}
				// Code 1 returns and keeps willDeleteList for handleFileDeleteResult; any other
				// code empties it, so later results are ignored.
				LuJieLiDataCenter.shareInstance().getDeviceClient().tryToDeleteFile(willDeleteList, new SendResponse() {
					@Override
					public void onResponse(Integer code) {
						if (code == 1) {
							return;
						}
						willDeleteList.clear();
						imageFragFHandler.sendEmptyMessage(10);
					}
				});
			}
		}
	}

	/**
	 * 当文件删除成功后，刷新列表
	 */

	public void handleFileDeleteResult(String result, String path) {
		// An empty list means no jieli delete is pending, so the report is ignored.
		if (willDeleteList.size() == 0) {
			return;
		}
		if (willDeleteList.contains(path)) {
			willDeleteList.remove(path);
		}
		// Rebuilds only when the last path is reported. For example, with 3 pending paths the
		// count goes 2, 1, 0, and only the third call drops every selected position and posts
		// what=8.
		if (willDeleteList.size() == 0) {
			ArrayList<SDCardFileEntity> newList = new ArrayList<SDCardFileEntity>();
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity item = imageList.get(i);
				if (!selectItem.contains(String.valueOf(i))) {
					newList.add(item);
				}
			}
			imageList = newList;
			Message msg = new Message();
			msg.what = 8;
			imageFragFHandler.sendMessage(msg);
			selectItem.clear();
		}
	}

}
