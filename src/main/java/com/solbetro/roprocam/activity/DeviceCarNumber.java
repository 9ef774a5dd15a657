/*
 * Edits the car number shown on the device. The field is prefilled from the "fenbianlv" extra.
 * When Save is pressed, the text is trimmed, upper-cased and validated. A valid value goes to an
 * updateStatus thread, which sends it in the form the current device type requires and then
 * finishes the page.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garretro.campalviper.R;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;

import java.util.regex.Pattern;

import x1.Studio.Xml.ParseXml;

public class DeviceCarNumber extends BaseActivity {
	private TitleBarView titleBar;
	private EditText carnumber_text;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉界面标题栏部分
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.activity_carnumber);
		initTitleBar();

		carnumber_text = (EditText) this.findViewById(R.id.carnumber_text);
		String carnumstr = this.getIntent().getStringExtra("fenbianlv");
		LuLog.i("carnum", "car number is:" + carnumstr);
		carnumber_text.setText(carnumstr);

	}

	public void initTitleBar() {
		titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);

		titleBar.setTitleText(R.string.dev_setting_carid);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int topPading = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(topPading);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceCarNumber.this.finish();
			}
		});

		// Save button: invalid input shows a toast and keeps the page open; only valid input
		// starts the update thread.
		titleBar.setBtnRightText(getResources().getString(R.string.setting_lable_camera_name_save));
		titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String carNumber = carnumber_text.getText().toString().trim();
				carNumber = carNumber.toUpperCase();
				LuLog.d("carnum", "carNumber: " + carNumber + " and length: " + carNumber.length());
				// Length counts inner spaces. For example, "AB 1234567" is 10 characters and is
				// rejected even though it has only 9 letters and digits.
				if (carNumber.length() > 9) {
					Toast.makeText(DeviceCarNumber.this,
							DeviceCarNumber.this.getResources().getString(R.string.dev_setting_carid_toolong), Toast.LENGTH_SHORT)
							.show();					
				} else if (!Pattern.matches("^[a-zA-Z0-9]+$", carNumber.replace(" ", ""))) {
					Toast.makeText(DeviceCarNumber.this,
							DeviceCarNumber.this.getResources().getString(R.string.dev_car_format), Toast.LENGTH_SHORT).show();
				} else {
					try {
						new Thread(new updateStatus(carNumber)).start();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	class updateStatus extends Thread {

		String carNumber;

		public updateStatus(String carNumber) {
			this.carNumber = carNumber;
		}

		public void run() {
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				// Spaces go into the URL as %20, so "AB 12" is sent as AB%2012.
				carNumber = carNumber.replace(" ", "%20");
				String result = HttpUtils.submitGetData(HttpUtils.setCarNumber + carNumber);
				ParseXml pXml = new ParseXml();
				pXml.readStringXmlOut(result);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				
			} else {
				// 不足9位时用*补齐
				if (carNumber.length() < 9) {
					int len = carNumber.length();
					for (int k = 0; k < 9 - len; k++) {
						carNumber += "*";
					}
				}

				// The padded number is sent after a fixed "1 car num:" prefix.
				LuJieLiDataCenter.shareInstance().setParamForTopic("VIDEO_CAR_NUM", "num",
						"1 car num:" + carNumber);
			}
			((Activity) context).finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
