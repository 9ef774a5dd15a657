/*
 * Lets the user choose the loop-recording setting, preselecting the entry named in the launching
 * intent and sending the tapped item's id to the camera from a background thread. The choice is
 * flagged on the static Commend.cycleRecord items. updateStatus then picks a route by
 * Utils.g_deviceType: an HTTP request for nvt, LuMstarDataCenter for mstar, or a topic parameter
 * for jieli. The screen finishes after the branch runs, including when no branch matches.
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
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**循环录影**/
public class DeviceRecordCycle extends BaseActivity implements 
		AdapterView.OnItemClickListener{

	private Context context;

	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private String currItemStr;

	private ListView listView;

	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is only accepted before content is set, so it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);

		initTitleBar();

		// A "fenbianlv" string extra is required. A missing bundle or a null value throws here or
		// in initDataList's equals test.
		Bundle bunde = getIntent().getExtras();
		currItemStr = bunde.getString("fenbianlv");

		// The adapter below is created over datalist, so the list must be flagged first.
		initDataList();

		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	
    public void initTitleBar() {  
    	titleBar = (TitleBarView) findViewById(R.id.title_bar);  
    	titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);  
    	titleBar.setTitleText(R.string.xunhuanluying);  
    	titleBar.setBtnLeftImage(R.mipmap.back_cicle);
    	// On KitKat and later, the translucent status bar overlaps the layout, so the title bar
    	// gets a top margin of the bar's height.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	       Window window=getWindow();
	       window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	       int height=ScreenUtil.getStatusBarHeight(context);
	       titleBar.setTitleTopMaging(height);
    	}
    	titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {  
    		@Override  
    		public void onClick(View v) {  
    			finish();
    		}  
    	});
    }  
    
	public void initDataList() {
	
		datalist = Commend.cycleRecord;
		// Rows are flagged by exact name match. An unmatched name leaves none selected, and
		// repeated names would all be selected.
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

		// No items are inflated, so returning true shows an empty options menu.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// Every flag is reset first, leaving the tapped row as the only selection.
		for(int i=0;i<datalist.size();i++) {
			GraphicItem item = datalist.get(i);
				item.setSelect(false);
		}
		
		GraphicItem item =datalist.get(position);
		item.setSelect(true);
		
		adapter.notifyDataSetChanged();
		
		// The item's id, converted by Integer.valueOf, is the value sent, not the list position.
		new Thread(new updateStatus(Integer.valueOf(item.getId()).intValue() )).start();
		
	}
	
	class updateStatus extends Thread{
		int position;
		
		public updateStatus(int pos){
			position = pos;
		}
		@Override
		public void run() {
			if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
				// Device models 3 and 4 need the preview stopped while changing this setting
				if(Utils.g_deviceModel == 3 || Utils.g_deviceModel == 4){
					HttpUtils.submitGetData(HttpUtils.PreviewStop);
				}
				// On models 3 and 4, the stop, the change and the restart are sent in this order,
				// each call returning before the next starts.
				String result = HttpUtils.submitGetData(HttpUtils.SetCyclicRecord + position );
				new ParseXml().readStringXmlOut(result);
				if(Utils.g_deviceModel == 3 || Utils.g_deviceModel == 4){
					HttpUtils.submitGetData(HttpUtils.PreviewStart);
				}
			}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli == false && Utils.g_deviceType == Utils.LuDeviceType_mstar){
				LuMstarDataCenter.changeCycleRecord(position);
			}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
				// Map the list id to the loop value the jieli device expects
					int minutes = 0;
					if(position == 1){
						minutes = 1;
					}else if(position == 2){
						minutes = 3;
					}else if(position == 3){
						minutes = 5;
					}
					// Ids 1, 2 and 3 become 1, 3 and 5, and any other id sends 0. For example, id
					// 2 sends the string "3".
					LuJieLiDataCenter.shareInstance().setParamForTopic("VIDEO_LOOP","cyc",Integer.valueOf(minutes).toString());
			}
			 ((Activity) context).finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
