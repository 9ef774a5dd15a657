/*
 * Lists the TV output standards, preselects the one named by the launching intent, and on a tap
 * sends the chosen item's id to the camera over HTTP from a background thread. The selection flags
 * are written onto the static Commend.HS_TVtype items, so they persist after this screen closes.
 * No device-type check is made: the same request is sent for every camera, and the screen finishes
 * once the reply has come back.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**视频制式**/
public class DeviceHighSettingTV extends BaseActivity implements 
		AdapterView.OnItemClickListener{

	private Context context;

	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private String currItemStr;

	private ListView listView;

	private TitleBarView titleBar;   //标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or the window refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);

		initTitleBar();

		// This expects the intent to carry a "fenbianlv" string. A missing bundle or a null value
		// makes this line or the equals test in initDataList throw.
		Bundle bunde = getIntent().getExtras();
		currItemStr = bunde.getString("fenbianlv");

		// datalist has to be filled and flagged before the adapter below wraps it.
		initDataList();

		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	
	  /**
     * 初始化标题栏
     */
    public void initTitleBar() {  
    	titleBar = (TitleBarView) findViewById(R.id.title_bar);  
    	titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);  
    	titleBar.setTitleText(R.string.tv_zhishi);  		//标题栏文字
    	titleBar.setBtnLeftImage(R.mipmap.back_cicle);  //左侧图片
    	//设置高度
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	       Window window=getWindow();
	       window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	       int height=ScreenUtil.getStatusBarHeight(context);
	       titleBar.setTitleTopMaging(height);
    	}
    	//左侧按钮点击事件
    	titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {  
    		@Override  
    		public void onClick(View v) {  
    			finish();
    		}  
    	});
    }  
    
	public void initDataList() {
	
		datalist = Commend.HS_TVtype;
		// The selection is matched by exact name against the passed string. No match leaves every
		// row unselected.
		for(int i=0;i<datalist.size();i++) {
			
				GraphicItem item = datalist.get(i);
				
				if(currItemStr.equals(item.getName())) {
					item.setSelect(true);
				}else {
					item.setSelect(false);
				}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true without inflating anything shows an empty options menu.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		 
		// Every flag is reset before the tapped one is set, so exactly one row is marked
		// afterwards.
		for(int i=0;i<datalist.size();i++) {
			GraphicItem item = datalist.get(i);
				item.setSelect(false);
		}
		
		GraphicItem item =datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		
		// The item's id is converted to an int through Integer.valueOf, and that value, not the
		// row position, is what reaches the device.
		new Thread(new updateStatus(Integer.valueOf(item.getId()).intValue() )).start();
		
	}
	
	 class updateStatus extends Thread{
		int position;

		public updateStatus(int pos){
			position = pos;
		}
		@Override
		public void run() {
				// The id is appended to the setTVType request URL. The parsed reply only goes to
				// the log, and the screen closes whatever the reply says.
				String result = HttpUtils.submitGetData(HttpUtils.setTVType + position);
				LuLog.i("SettingValue","" + new ParseXml().readStringXmlOut(result));
			 ((Activity) context).finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
