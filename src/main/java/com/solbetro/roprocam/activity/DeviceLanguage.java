/*
 * Lets the user pick the camera's menu language from a list whose wording follows the phone's
 * locale country, preselecting the entry named in the launching intent. A tap reflags the static
 * list, remaps the row index to the device's language value, and hands it to updateStatus.
 * updateStatus sends the value over HTTP and then closes the screen. The row position, not an item
 * id, is the source of the value sent.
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
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**语言**/
public class DeviceLanguage extends BaseActivity implements 
		AdapterView.OnItemClickListener{

	private Context context;

	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private String currItemStr;

	private ListView listView;

	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);

		initTitleBar();

		// A "fenbianlv" string extra is required. A missing bundle or a null value throws here or
		// in the equals test below.
		Bundle bunde = getIntent().getExtras();
		currItemStr = bunde.getString("fenbianlv");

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
    	titleBar.setTitleText(R.string.yuyan);  
    	titleBar.setBtnLeftImage(R.mipmap.back_cicle); 
    	// On KitKat and later, the translucent status bar overlaps the layout, so the title bar is
    	// shifted down by the bar's height.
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
	
		// The country code picks the list: "CN" and "TW" each have their own list, and every other
		// country gets Commend.Language.
		if(getResources().getConfiguration().locale.getCountry().equals("CN")){
			datalist = Commend.Language_cn;
		}else if(getResources().getConfiguration().locale.getCountry().equals("TW")){
			datalist = Commend.Language_tw;
		}else{
			datalist = Commend.Language;
		}
		// Only items whose name equals the passed string exactly are flagged, so an unknown name
		// leaves nothing selected.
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

		// Nothing is added to the menu, so returning true yields an empty options menu.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// Clearing all flags before setting the tapped one keeps a single selection.
		for(int i=0;i<datalist.size();i++) {
			GraphicItem item = datalist.get(i);
				item.setSelect(false);
		}
		
		GraphicItem item =datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();
		
		// Map the first list rows to the device's language values
		if(position == 0){
			position = 6;
		}else if(position == 1){
			position = 7;
		}else if(position == 2){
			position = 0;
		}
		
		// Rows from index 3 onward pass their index unchanged. For example, row 0 sends 6, row 1
		// sends 7, row 2 sends 0, and row 4 sends 4.
		new Thread(new updateStatus(position )).start();
		
	}
	
	class updateStatus extends Thread{
		int position;

		public updateStatus(int pos){
			position = pos;
		}
		@Override
		public void run() {
				// The reply is parsed but the result is dropped, and the screen closes regardless
				// of what came back.
				String result = HttpUtils.submitGetData(HttpUtils.SetLanguage + position);
				new ParseXml().readStringXmlOut(result);
			 ((Activity) context).finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
