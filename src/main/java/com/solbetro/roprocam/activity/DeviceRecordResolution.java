/*
 * Lets the user pick a recording resolution from the shared list in
 * Commend.recordResolutiondatalist and sends the choice to the connected camera. onCreate reads
 * the current value from the "fenbianlv" extra, marks the matching item and binds the list to a
 * GraphicListAdapter. A tap marks that row, shows a non-cancelable spinner and starts updateStatus
 * on a new thread, which talks to the device according to Utils.g_deviceType. The worker reports
 * back through UiHandler, whose message 1 or 2 dismisses the spinner, shows a toast and finishes
 * the screen.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.campalviper.R;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceRecordResolution extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	/**
	 * Resolution name from the launching intent; it is compared with each item's name description
	 * to preselect a row.
	 */
	private String currItemStr;
	private UiHandler uihandler;
	/**
	 * Spinner shown while the device request runs; it is built by initDialog and dismissed only by
	 * UiHandler.
	 */
	public ProgressDialog watingDialog;
	private TitleBarView titleBar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		initTitleBar();
		
		// getExtras() must hold "fenbianlv"; if the bundle or value is null, the equals call in
		// initDataList throws.
		Bundle bundle =getIntent().getExtras();
		currItemStr=bundle.getString("fenbianlv");

		initDataList();
		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Created here on the main thread, so messages posted by the worker are handled on the UI
		// thread.
		uihandler = new UiHandler();
		initDialog();

	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.luxiang_fenbianlv);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// On KITKAT and later the status bar is made translucent, so the title bar is moved down
		// by the status bar height to stay clear of it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statuBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statuBarHeight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initDataList() {
		// This is the shared list itself, not a copy, so the select flags set here and in
		// onItemClick stay on Commend.recordResolutiondatalist after the screen closes.
		datalist = Commend.recordResolutiondatalist;
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			// Only items whose name description equals currItemStr are selected; with no match, no
			// row is selected.
			if (currItemStr.equals(item.getNameDescription())) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the screen and still passes on to the superclass; other items go
		// straight to it.
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Clearing every flag first leaves at most one selected row after the tap.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem item = datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		// The dialog cannot be cancelled, so the user waits until UiHandler dismisses it.
		watingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
		watingDialog.show();
		// The item's id, not the row position, is what updateStatus receives as position.
		int id=Integer.valueOf(item.getId());
		new Thread(new updateStatus(id)).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Performs one resolution change off the UI thread and is handed to a new Thread as a
	 * Runnable. Device types other than the three handled post no message, so the spinner stays
	 * up.
	 */
	class updateStatus extends Thread{
		int position;
		public updateStatus(int position){
			this.position = position;
		}

		@Override
		public void run() {
			if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
				if(Utils.g_deviceModel != 1)
					HttpUtils.submitGetData(HttpUtils.PreviewStop);  
				String message =HttpUtils.submitGetData(HttpUtils.SetRecordSize+position);
				if(Utils.g_deviceModel != 1)
					HttpUtils.submitGetData(HttpUtils.PreviewStart);  
				LuLog.i("DeviceRecordResolution","ddd:"+message);
				// A parsed status of 0 counts as success; any other value sends message 2.
				int code = new ParseXml().readStringXmlOut(message);
				try {
					// The one-second pause delays the result message after the device has
					// answered.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (code==0) {                                                  
					uihandler.sendEmptyMessage(1);
				} else {
				  uihandler.sendEmptyMessage(2);
				}  
				LuLog.i("DeviceRecordResolution","ddd:"+code); 
			}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
				LuMstarDataCenter.changeMovieSize(position);
				// The mstar branch always reports success.
				uihandler.sendEmptyMessage(1);
			}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
				List<String> keys = new ArrayList<String>();
				keys.add("w");
				keys.add("h");
				List<String> values = new ArrayList<String>();
				// Here position is used as an index into the shared list. 480p maps to 640 by 480,
				// 720p to 1280 by 720 and 1080p to 1920 by 1080. Any other name leaves values
				// empty while keys still holds w and h.
				String name=Commend.recordResolutiondatalist.get(position).getName();
				if(name.equals("480p")){
					values.add("640");
					values.add("480");
				}else if(name.equals("720p")){
					values.add("1280");
					values.add("720");
				}else if(name.equals("1080p")){
					values.add("1920");
					values.add("1080");
				}
				LuJieLiDataCenter.shareInstance().setParamsForTopic("VIDEO_PARAM", keys, values);
				
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Success is posted after a 600 ms pause, whatever the device did.
				uihandler.sendEmptyMessage(1);
			}
		}

	}

	class UiHandler extends Handler {

		public UiHandler() {
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both outcomes close the screen; only the toast text differs.
			switch (msg.what) {
			case 1:
				watingDialog.dismiss();
				xToast.makeText(DeviceRecordResolution.this, getResources().getString(R.string.tip_setting_success)).show();
				((Activity) context).finish();
				break;
			case 2:
				watingDialog.dismiss();
				xToast.makeText(DeviceRecordResolution.this, getResources().getString(R.string.tip_setting_fail)).show();
				((Activity) context).finish();
				break;
			}
		}
	}
	public void initDialog(){
		// With cancelable and touch-outside both off, neither the back key nor taps outside can
		// close the spinner.
		watingDialog = new ProgressDialog(context);
		watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		watingDialog.setCancelable(false);
		watingDialog.setCanceledOnTouchOutside(false);
		watingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
			}
		});
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

}
