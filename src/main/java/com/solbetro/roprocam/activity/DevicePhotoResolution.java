/*
 * Offers the photo resolution choices, marks the one named in the launching intent, and when a row
 * is tapped sends that item's id to the camera on a background thread before closing. The flags
 * are stored on the items of the static Commend.photoResolutiondataList, so they outlive this
 * activity. nvt cameras receive the value through an HTTP request and mstar cameras through
 * LuMstarDataCenter. Any other device type sends nothing, but the screen still closes.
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

/**拍照分辨率**/
public class DevicePhotoResolution extends BaseActivity implements 
		AdapterView.OnItemClickListener{

	private Context context;

	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private String currItemStr;

	private ListView listView;

	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature has to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);

		initTitleBar();

		// The intent must supply a "fenbianlv" string. Without it, this line or the equals test in
		// initDataList throws.
		Bundle bunde = getIntent().getExtras();
		currItemStr = bunde.getString("fenbianlv");

		// The list must be flagged before the adapter is built over it a few lines below.
		initDataList();

		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}
	
    public void initTitleBar() {  
    	titleBar = (TitleBarView) findViewById(R.id.title_bar);  
    	titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);  
    	titleBar.setTitleText(R.string.paizhao_fenbianlv);  
    	titleBar.setBtnLeftImage(R.mipmap.back_cicle);
    	// From KitKat on, the status bar turns translucent and the title bar is lowered by its
    	// height so the bar does not cover the title.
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
	
		datalist = Commend.photoResolutiondataList;
		// Exact name matching means a name missing from the list leaves every row unselected.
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

		// Returning true with no items added gives an empty options menu.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// All flags are cleared so only the tapped row is selected after notifyDataSetChanged.
		for(int i=0;i<datalist.size();i++) {
			GraphicItem item = datalist.get(i);
				item.setSelect(false);
		}
		
		GraphicItem item =datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		
		// The item's id, made an int with Integer.valueOf, is sent in place of the row position.
		new Thread(new updateStatus(Integer.valueOf(item.getId()).intValue() )).start();

	}
	
	class updateStatus extends Thread{
		int position;

		public updateStatus(int pos){
			position = pos;
		}
		@Override
		public void run() {
			// For nvt, the id is appended to the SetCaptureSize URL and the parsed reply is only
			// logged. For mstar, the id goes to changePhotoSize.
			if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
				String result = HttpUtils.submitGetData(HttpUtils.SetCaptureSize + position );
				LuLog.i("info", "ddd:"+ new ParseXml().readStringXmlOut(result));
			}else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
				LuMstarDataCenter.changePhotoSize(position);
			}
			 ((Activity) context).finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
