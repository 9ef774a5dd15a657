/*
 * Shows a single-choice list of G-sensor levels, marks the entry whose name matches the string
 * passed in the launching intent, and sends the tapped entry's id to the camera on a background
 * thread. onCreate builds the title bar, reads the extra, flags the list, and only then wraps the
 * list in the adapter. The click handler reflags the list and hands the id to updateStatus, which
 * picks a route by Utils.g_deviceType and then closes the screen. The flags are set on the items
 * of the static Commend.HS_Gsensor list, so they remain after this screen is gone.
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
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**加速传感器界面**/
public class DeviceHighSettingGsensor extends BaseActivity implements 
		AdapterView.OnItemClickListener{

	private Context context;

	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private String currItemStr;

	private ListView listView;

	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call must come
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);

		initTitleBar();

		// The launching intent must carry a "fenbianlv" string extra. With no extras, bunde is
		// null, and a null string makes the equals test in initDataList throw.
		Bundle bunde = getIntent().getExtras();
		currItemStr = bunde.getString("fenbianlv");

		// This must run before the adapter is created, because the adapter is built over datalist.
		initDataList();

		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	
    public void initTitleBar() {  
    	titleBar = (TitleBarView) findViewById(R.id.title_bar);  
    	titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);  
    	titleBar.setTitleText(R.string.Gsensor);  
    	titleBar.setBtnLeftImage(R.mipmap.back_cicle);
    	// From KitKat on, the status bar is made translucent, so the title bar is pushed down by
    	// the status bar's height to keep the two from overlapping.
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
	
		datalist = Commend.HS_Gsensor;
		// Each item is flagged by an exact name match. With no match, no row starts selected; if
		// several items share the name, all of them are selected.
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
		// The home item finishes the activity and still falls through to the superclass handler.
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true with nothing added leaves the options menu empty.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		 
		// Clearing every flag first leaves only the tapped row selected once the adapter redraws.
		for(int i=0;i<datalist.size();i++) {
			GraphicItem item = datalist.get(i);
				item.setSelect(false);
		}
		
		GraphicItem item =datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		
		// The item's id, converted with Integer.valueOf, is sent rather than the row index, so
		// list order and device values can differ.
		new Thread(new updateStatus(Integer.valueOf(item.getId()).intValue() )).start();
		
	}
	
	class updateStatus extends Thread{
		int position;
		
		public updateStatus(int pos){
			position = pos;
		}
		@Override
		public void run() {
			// For nvt, the value is appended to the SetGSensor request URL, and the reply is only
			// parsed for the log. Other device types go through their data centers, and an unknown
			// type sends nothing but still closes the screen.
			if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
				String result = HttpUtils.submitGetData(HttpUtils.SetGSensor + position );
				LuLog.i("SettingValue","" + new ParseXml().readStringXmlOut(result));
			}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
				LuMstarDataCenter.changeGSensorLevel(position);
			}else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
				LuJieLiDataCenter.shareInstance().setParamForTopic("GRA_SEN","gra",Integer.valueOf(position)+"");
				try {
					// Adds a 200 ms pause after the jieli request before the screen is finished.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			 ((Activity) context).finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
