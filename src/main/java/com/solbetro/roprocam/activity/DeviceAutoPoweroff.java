/*
 * Lets the user choose the device's auto power-off level from a list. datalist refers to the same
 * list held in Commend.autoPowerOff, so the selection flags set here stay on those shared items.
 * The entry whose name matches the incoming "fenbianlv" extra starts out marked as selected. A tap
 * marks only that entry and refreshes the list. An updateStatus thread then sends the entry's id
 * in the form that Utils.g_deviceType requires, and closes the page.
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

public class DeviceAutoPoweroff extends BaseActivity implements AdapterView.OnItemClickListener {
	private TitleBarView titleBar;
	private ListView listView;
	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private Context context;
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉界面标题栏部分
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.graphic_listview);
		initTitleBar();

		// The extras and this key must be present; initDataList calls equals on the value, so a
		// null value throws there.
		currItemStr = this.getIntent().getExtras().getString("fenbianlv");

		initDataList();

		listView = (ListView) this.findViewById(R.id.graphiclistview);

		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.dev_setting_auto_poweroff);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int topPading = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(topPading);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceAutoPoweroff.this.finish();
			}
		});
	}

	// 初始化列表
	public void initDataList() {
		datalist = Commend.autoPowerOff;
		// Marks every item whose name equals the current value; if none matches, the list opens
		// with nothing selected.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			if (currItemStr.equals(item.getName())) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			this.finish();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clears every flag first so that after the tap exactly one item is selected.
		for (int k = 0; k < datalist.size(); k++) {
			GraphicItem item1 = datalist.get(k);
			item1.setSelect(false);
		}
		GraphicItem item = datalist.get(position);
		item.setSelect(true);
		adapter.notifyDataSetChanged();// 更新listview
		// The item's id, not its row position, is passed on as the level to send.
		new Thread(new updateStatus(Integer.valueOf(item.getId()))).start();
	}

	/**
	 * Despite its name, position holds the item id that the click handler passed in.
	 */
	class updateStatus extends Thread {

		int position;

		public updateStatus(int position) {
			this.position = position;
		}

		public void run() {
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				// The level is appended to the request URL; the reply is parsed, but the command
				// number it yields is not used.
				String result = HttpUtils.submitGetData(HttpUtils.SetAutoPoweroff + position);
				ParseXml pXml = new ParseXml();
				pXml.readStringXmlOut(result);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				LuMstarDataCenter.changeAutoPoweroffLevel(position);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				// For this device the id becomes minutes: 1 gives 1, 2 gives 3, 3 gives 5, and any
				// other id sends 0. For example, id 2 sends "3".
				int minutes = 0;
				if (position == 1) {
					minutes = 1;
				} else if (position == 2) {
					minutes = 3;
				} else if (position == 3) {
					minutes = 5;
				}
				LuJieLiDataCenter.shareInstance().setParamForTopic("AUTO_SHUTDOWN", "aff", String.valueOf(minutes));
				
				//等待200ms
				try {
					// Waits 200 ms after sending before the page closes.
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
