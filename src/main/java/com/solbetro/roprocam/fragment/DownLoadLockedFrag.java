/*
 * Shows a list of camera files, marks the ones already in the local download folder, and lets the
 * user select entries to download, delete or unlock. The selection is kept in selectItem as
 * position strings into imageList, and every batch operation reads those positions, so imageList
 * must keep its order while a selection is pending. Delete and unlock work runs on background
 * threads that build a filtered list, swap imageList and post a message to imageFragFHandler,
 * which updates the views. Counts and state changes go to the hosting screen through topHandler
 * message codes.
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
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.adapter.DownloadLocalListAdapter;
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

public class DownLoadLockedFrag extends Fragment
{
	public DownloadLocalListAdapter adapter;
	public ListView listview;
	public View view;
	/**
	 * Static and set in onCreateView; every dialog and toast in this class reads it, so none of
	 * them may run before the view is created.
	 */
	public static Context context;
	public ImageView downloadBtn;
	public ImageView deleteBtn;
	public TextView downloadselectnumber;
	public LinearLayout downlayout;
	public ProgressDialog dialog;
	private TextView nofileText;
	
	/**
	 * Built in onCreateView with the no-argument constructor, so it is bound to that thread's
	 * looper; worker threads post here to update the views.
	 */
	public DownLoadImageHandler imageFragFHandler;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Device paths sent to the jieli client for deletion; handleFileDeleteResult removes one path
	 * per confirmation until it is empty.
	 */
	private List<String> willDeleteList = new ArrayList<>();
	/**
	 * Set only by the two-argument constructor, and onCreateView reads its size, so it must be
	 * non-null before the view is created.
	 */
	public ArrayList<SDCardFileEntity> imageList;
	private Handler topHandler;
	/**
	 * Positions into imageList as decimal strings such as "0" or "3"; the add paths check contains
	 * first, so no position is stored twice.
	 */
	public ArrayList<String> selectItem;

	
	public DownLoadLockedFrag() {}
	
	public DownLoadLockedFrag(ArrayList<SDCardFileEntity> dataList, Handler handler)
	{
		this.imageList = dataList;
		this.topHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
		nofileText = (TextView) view.findViewById(R.id.nofileText);
			
		//判断是否为本地数据,如果是本地数据需要调整加载图标
		initDataList();
		
		// initDataList has already run, so each entity carries its download status before the
		// adapter first draws it.
		LuLog.i("downloadImageFramg",String.valueOf(imageList.size()));
		// The no-file text stays visible when the list is empty.
		if( imageList.size( ) > 0 )
		{
			nofileText.setVisibility(View.GONE);
		}

		adapter = new DownloadLocalListAdapter(this,imageList,imageFragFHandler,imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				view.getContext().getApplicationContext()).build();
		imageLoader.init(imageLoaderConfiguration);
		// The two true flags pause image loading both while scrolling and while flinging.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
		// Created only here, so the selection and button methods must not run before onCreateView.
		selectItem = new ArrayList<String>();
		return view;
	}

	/**
	 * Creates the spinner dialog once and reuses it; back can cancel it, but a touch outside it
	 * cannot.
	 */
	public void initDialog() {
		if (dialog == null)
		{
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 初始化数据，判断是否本地文件
	 */
	public void initDataList()
	{
		// listFiles returns null for a missing or unreadable folder; the name list then stays
		// empty and every entry gets status 0.
		File localFiles = new File(FileUtil.LOCAL_FILE_PATH);
		File [] fileList = localFiles.listFiles();
		List<String> fileNameList = new ArrayList<String>();
		if (fileList != null)
		{
			for (File f : fileList)
			{
				fileNameList.add(f.getName());
			}
		}
		
		if (imageList != null)
		{
			// Matching uses exact file names. With "A.MOV" in the local folder, the entry "A.MOV"
			// gets status 3 and local name "A.MOV", and "B.MOV" gets 0.
			for (int i = 0; i < imageList.size(); i++)
			{
				SDCardFileEntity saver = imageList.get(i);
				String fileName = saver.getName();
				
				if (fileNameList.contains(fileName))
				{
					saver.setDownloadStatus(3);
					saver.setLocalname(fileName);
				}
				else
				{
					saver.setDownloadStatus(0);
				}
			}
		}
	}
	
	/**
	 * 停止所有下载
	 */
	public void stopAllDownload()
	{
		// Requires onCreateView to have created the adapter.
		adapter.stopAllDownload();
	}

	/**
	 * 删除按钮监听
	 */
	public void setDeletBtnOnclick() {
		// With nothing selected a toast is shown; otherwise confirming sends 4 to topHandler and
		// deletes on a new thread, and cancel does nothing.
		if(selectItem.size()>0)
		{
			new AlertDialog(context).builder()
	        .setTitle(context.getResources().getString(R.string.notice))
	        .setMsg(context.getResources().getString(R.string.confirm_delete_file))
	        .setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					topHandler.sendEmptyMessage(4);
					new Thread(new deleteThread()).start();
				}
	        }).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {	
				@Override
				public void onClick(View v) {				
				}
	        }).show();
		}
		else
		{
			xToast.makeText(context,context.getResources().getString(R.string.select_no_file)).show();
		}
	}

	/**
	 * Confirming sends 4 to topHandler and passes the selected positions to the adapter on the
	 * main thread.
	 */
	public void setDownloadBtnOnclick() {
		if(selectItem.size()>0)
		{
			new AlertDialog(context).builder()
	        .setTitle(context.getResources().getString(R.string.notice))
	        .setMsg(context.getResources().getString(R.string.confirm_download_file))
	        .setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					topHandler.sendEmptyMessage(4);
					adapter.batchDownload(selectItem);
				}
	        }).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
	        }).show();
		}
		else
		{
			xToast.makeText(context,context.getResources().getString(R.string.select_no_file)).show();
		}
	}
	
	/**
	 * Confirmation starts lockThread, which sends unlock requests and moves the unlocked files out
	 * of this list.
	 */
	public void setLockBtnOnclick() {
		if(selectItem.size()>0)
		{
			new AlertDialog(context).builder()
	        .setTitle(context.getResources().getString(R.string.notice))
	        .setMsg(context.getResources().getString(R.string.confirm_unlock_file))
	        .setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					topHandler.sendEmptyMessage(4);
					new Thread(new lockThread()).start();
				}
	        }).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
	        }).show();
		}
		else
		{
			xToast.makeText(context,context.getResources().getString(R.string.select_no_file)).show();
		}
	}

	/**
	 * Mode 1 turns select mode off but keeps selectItem and the select flags. Any other value
	 * clears the selection, turns select mode on, and reports counts; with 5 entries, topHandler
	 * gets message 5 with arg1 5 and arg2 0.
	 */
	public void changeMode(int mode) {
		if (mode == 1)
		{
			for (int i = 0; i < imageList.size(); i++)
			{
				imageList.get(i).setSelectMode(false);
			}
		}
		else
		{
			selectItem.clear();
			for (int i = 0; i < imageList.size(); i++)
			{
				SDCardFileEntity saver = imageList.get(i);
				saver.setSelect(false);
				saver.setSelectMode(true);
			}
			
			sendSelectedChange();
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Message 5 carries the total entry count in arg1 and the selected count in arg2.
	 */
	public void sendSelectedChange()
	{
		Message msg = new Message();
		msg.what = 5;
		msg.arg1 = imageList.size();
		msg.arg2 = selectItem.size();
		topHandler.sendMessage(msg);
	}

	/**
	 * Mirrors the entity's select flag into selectItem, then reports the new counts; handler case
	 * 2 calls it with the position in arg1.
	 */
	public void ListItemChange(int position) {
		SDCardFileEntity saver = imageList.get(position);
		if(saver.isSelect())
		{
			if(!selectItem.contains(String.valueOf(position)))
			{
				selectItem.add(String.valueOf(position));
			}
		}
		else
		{
			selectItem.remove(String.valueOf(position));
		}
		
		sendSelectedChange();
	}

	/**
	 * Only missing positions are added, so calling this twice keeps selectItem free of duplicates.
	 */
	public void selectAll() {
		for(int i=0;i<imageList.size();i++)
		{
			imageList.get(i).setSelect(true);
			if(!selectItem.contains(String.valueOf(i)))
			{
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	/**
	 * Clears every select flag and removes each position from selectItem.
	 */
	public void selectCancer() {
		for(int i=0;i<imageList.size();i++)
		{
			imageList.get(i).setSelect(false);
			if(selectItem.contains(String.valueOf(i)))
			{
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}

	class DownLoadImageHandler extends Handler
	{
		public DownLoadImageHandler() {}
		public DownLoadImageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			LuLog.d("DownLoadImageHandler","handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				notifyDataSetChange();
				break;
				
			case 2:
				int downItem = msg.arg1;
				ListItemChange(downItem);
				break;
				
			// Sent after a worker thread replaced imageList; the adapter still points at the old
			// list object, so listViewdatas is repointed before the refresh and initIndexMap.
			case 3:
				if( imageList.size( ) == 0 )
				{
					nofileText.setVisibility(View.VISIBLE);
				}
				
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				
				downlayout.setVisibility(View.GONE);
				break;
				
			// arg1 must be a valid position in the current imageList and arg2 is the progress
			// value stored on that entity.
			case 4:
				int index = msg.arg1;
				int process = msg.arg2;
				
				imageList.get(index).setDownProgress(process);

				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				break;
			// Sent by the jieli delete path; the dialog is created on first use.
			case 7:
				initDialog();
				dialog.setMessage(getString(R.string.deleting_files));
				dialog.show();
				break;
			
			// Same refresh as case 3, then closes the dialog shown by case 7 and reports success.
			case 8:
				if( imageList.size( ) == 0 )
				{
					nofileText.setVisibility(View.VISIBLE);
				}
				
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				
				downlayout.setVisibility(View.GONE);
				dialog.dismiss();
				xToast.makeText(context,context.getResources().getString(R.string.delete_success)).show();
				break;
			// Clears the select flags of the selected positions and empties the selection without
			// sending new counts to topHandler.
			case 9:
				for(int i=0;i<selectItem.size();i++)
				{
					String positionStr = selectItem.get(i);
					imageList.get(Integer.valueOf(positionStr)).setSelect(false);
				}
				
				adapter.listViewdatas = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			case 10:
				xToast.makeText(context,context.getResources().getString(R.string.delete_fail)).show();
				break;
				
			case 11:
				xToast.makeText(context,context.getResources().getString(R.string.delete_protect_file)).show();
				break;
			}
		}
	}

	/**
	 * Does nothing before onCreateView has created the adapter.
	 */
	public void notifyDataSetChange()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	class deleteThread extends Thread {
		private int result = -1;
		private int failResult = 0;
		private ArrayList<String> deleteFailList = new ArrayList<String>();
		@Override
		public void run() {
			Looper.prepare();
			
			// nvt and mstar delete one file at a time on this thread, while jieli sends one batch
			// request and completes through handleFileDeleteResult.
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt || Utils.g_deviceType == Utils.LuDeviceType_mstar)
			{
				// result is overwritten for each file, so a failed file is kept in deleteFailList
				// with its result in failResult. 0 means success, -4 means the file is in the
				// protected folder, and anything else is a failure.
				for(int i=0;i<selectItem.size();i++)
				{
					String positionStr = selectItem.get(i);
					SDCardFileEntity saver = imageList.get(Integer.valueOf(positionStr));
					String path = saver.getPath();
					if (Utils.g_deviceType == Utils.LuDeviceType_nvt)
					{
						// nvt paths send each backslash URL-encoded as %5c, and the path fills the
						// FileNameXXX placeholder in the request URL.
						path = path.replace("\\", "%5c");
						String httpResult = HttpUtils.submitGetData(HttpUtils.deleteOneFile.replace("FileNameXXX", path));
						result = new ParseXml().readStringXmlOut(httpResult);
					}
					else if (Utils.g_deviceType == Utils.LuDeviceType_mstar)
					{
						result = LuMstarDataCenter.deleteDeviceFile(path);
					}
					if (result != 0)
					{
						failResult = result;
						deleteFailList.add(positionStr);
					}
				}
				// If every selected file failed, imageList and selectItem stay unchanged. With 3
				// selected and 1 failure, the 2 deleted entries are dropped and the failed one
				// stays.
				if (deleteFailList.size() < selectItem.size())
				{
					// selectItem holds positions in the old list, so the filtered list must be
					// built before selectItem is cleared. Files the camera did not delete stay.
					ArrayList<SDCardFileEntity> imageNewList = new ArrayList<SDCardFileEntity>();
					
					for(int i=0;i<imageList.size();i++)
					{
						SDCardFileEntity saver = imageList.get(i);
						if(!selectItem.contains(String.valueOf(i)) || deleteFailList.contains(String.valueOf(i)))
						{
							imageNewList.add(saver);
						}
					}
					imageList = imageNewList;
					Message msg = new Message();
					msg.what = 3;
					imageFragFHandler.sendMessage(msg);
					selectItem.clear();
				}
				// failResult keeps the last failure's code, so if the first failure returns -4 and
				// a later one returns -1, toast 10 is shown instead of 11.
				if (failResult == -4)
				{
					//删除或锁定的文件在保护文件夹内
					imageFragFHandler.sendEmptyMessage(11);
				}
				else if (failResult != 0)
				{
					imageFragFHandler.sendEmptyMessage(10);
				}
			}
			else if(Utils.g_deviceType == Utils.LuDeviceType_jieli)
			{
				// Shows the deleting dialog, gathers the selected paths into willDeleteList and
				// sends them as one request.
				imageFragFHandler.sendEmptyMessage(7);
				
				willDeleteList.clear();
				for(int i=0;i<selectItem.size();i++)
				{
					String positionStr = selectItem.get(i);
					SDCardFileEntity cf = imageList.get(Integer.valueOf(positionStr));
					String path = cf.getPath();
					willDeleteList.add(path);
				}
				LuJieLiDataCenter.shareInstance().getDeviceClient().tryToDeleteFile(willDeleteList, new SendResponse() {
					@Override
					public void onResponse(Integer rval) {
						// A response of 1 leaves the finish to handleFileDeleteResult. Any other
						// value empties willDeleteList, so later callbacks return early, and shows
						// the failure toast.
						if (rval.intValue() != 1) {
							//delete error;
							willDeleteList.clear();
							imageFragFHandler.sendEmptyMessage(10);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Sends unlock requests over HTTP for every device type, then drops the unlocked entries from
	 * this list.
	 */
	class lockThread implements Runnable
	{
		@Override
		public void run() {
			// selectItem never holds duplicates, so equal sizes mean every file is selected. In
			// that case one unlock-all request replaces the per-file requests. Only the files the
			// camera unlocked (result 0) go into unlockedList.
			ArrayList<String> unlockedList = new ArrayList<String>();
			if (imageList.size()==selectItem.size())
			{
				String httpResult = HttpUtils.submitGetData(HttpUtils.unlockAllFile);
				if (new ParseXml().readStringXmlOut(httpResult) == 0)
				{
					unlockedList.addAll(selectItem);
				}
			}
			else
			{
				
				for(int i=0;i<selectItem.size();i++)
				{
					String positionStr = selectItem.get(i);
					SDCardFileEntity saver = imageList.get(Integer.valueOf(positionStr));
					String httpResult = HttpUtils.submitGetData(HttpUtils.unlockFile.replace("#FILEPATH#", saver.getPath()));
					if (new ParseXml().readStringXmlOut(httpResult) == 0)
					{
						unlockedList.add(positionStr);
					}
				}
			}
			
			ArrayList<SDCardFileEntity> imageNewList = new ArrayList<SDCardFileEntity>();
			for(int i=0;i<imageList.size();i++)
			{
				SDCardFileEntity saver = imageList.get(i);
				if(unlockedList.contains(String.valueOf(i)))
				{
					// Unlocked entries are queued in DownLoadFileActivity.tempunLockList for the
					// hosting screen.
					DownLoadFileActivity.tempunLockList.add(saver);
					
					//解锁文件本地如果存在，移动到普通文件目录
					try
					{
						// A local copy moves from LOCAL_FILE_PATH to VIDEO_FILE_PATH under the
						// same name; the renameTo result is not checked and exceptions are
						// ignored, so the entry still counts as unlocked if the move fails.
						String originPath = FileUtil.LOCAL_FILE_PATH + saver.getName();
						File originFile = new File(originPath);
						if (originFile.exists())
						{
							String newPath = FileUtil.VIDEO_FILE_PATH + saver.getName();
							File newFile = new File(newPath);
							originFile.renameTo(newFile);
						}
					}
					catch (Exception e)
					{
						
					}
				}
				else
				{
					imageNewList.add(saver);
				}
			}
			// Message 3 is posted even when nothing was unlocked, so the list refreshes and the
			// menu is hidden.
			imageList = imageNewList;
			Message msg = new Message();
			msg.what = 3;
			imageFragFHandler.sendMessage(msg);
			selectItem.clear();
			//通知主页刷新
			topHandler.sendEmptyMessage(10);
		}
	}

	//把临时的锁定列表加入到内存里的列表里
	public void lockNotify() {
		// Appends each queued entry with its select flag cleared, then empties the queue. The new
		// entries go after the existing ones, so positions already in selectItem stay valid. It
		// updates views, so it must run on the main thread.
		for (SDCardFileEntity saver : DownLoadFileActivity.tempLockList)
		{
			saver.setSelect(false);
			imageList.add(saver);
		}
		adapter.notifyDataSetChanged();
		DownLoadFileActivity.tempLockList.clear();
		
		//刷新ui
		if( imageList.size( ) > 0 )
		{
			nofileText.setVisibility(View.GONE);
		}
		else
		{
			nofileText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 处理文件删除的回调
	 *
	 * @param result 未使用
	 * @param path   已删除的文件路径
	 */
	public void handleFileDeleteResult(String result, String path) {
		// Returns at once when no jieli deletion is pending, including after a failed request
		// emptied the list.
		if (willDeleteList.size() == 0) {
			return;
		}
		// A path not in the pending list changes nothing.
		if (willDeleteList.contains(path)) {
			willDeleteList.remove(path);
		}
		
		// With two paths pending, the first callback leaves one and the second empties the list,
		// which drops every selected position from imageList and posts message 8.
		if (willDeleteList.size() == 0) {
			ArrayList<SDCardFileEntity> newImageList = new ArrayList<SDCardFileEntity>();
			for(int i=0;i<imageList.size();i++)
			{
				SDCardFileEntity cf = imageList.get(i);
				if(!selectItem.contains(String.valueOf(i)))
				{
					newImageList.add(cf);
				}
			}
			
			imageList = newImageList;
			Message msg = new Message();
			msg.what = 8;
			imageFragFHandler.sendMessage(msg);
			selectItem.clear();
		}
	}
}
