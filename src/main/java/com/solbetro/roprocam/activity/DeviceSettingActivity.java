/*
 * Shows and edits the settings of a connected dash camera, with separate code paths for three
 * device families selected by Utils.g_deviceType (nvt over HTTP, jieli through LuJieLiDataCenter
 * with broadcast replies, mstar through LuMstarDataCenter). On each resume a worker thread reads
 * the current values: nvt values arrive in UIHandler as message codes, jieli values arrive as
 * broadcasts to LuGlobalBroadcastReceiver, and mstar values are applied with runOnUiThread. Row
 * taps open child option activities with the displayed value. Switch changes send commands from
 * worker threads, and the initChecked flag keeps programmatic switch updates from being sent back
 * to the device. Leaving through doBackAction restores preview or recording before the activity
 * finishes.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.solbetro.hisi.LuSDInfoModel;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.CheckSwitchButton;
import com.solbetro.roprocam.view.LoadingDialog;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.Map;
import java.util.Set;

import x1.Studio.Xml.ParseXml;

/**
 * Serves as the click listener for setting rows and the checked-change listener for every switch,
 * so onClick and onCheckedChanged dispatch on view ids. Device replies reach the UI in three ways:
 * UIHandler messages (nvt), LuGlobalBroadcastReceiver (jieli) and runOnUiThread blocks (mstar).
 */
@SuppressWarnings("unused")
public class DeviceSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code passed when starting the name and password activities. onActivityResult acts
	 * only when this code comes back together with RESULT_CODE.
	 */
	final int REQUEST_CODE = 1;
	/**
	 * Result code a child activity returns to mean the connection is gone. When it arrives with
	 * REQUEST_CODE, this screen clears the SSID and closes.
	 */
	final int RESULT_CODE = 10439581;

	/**
	 * Set from the "isRecord" extra. On an nvt device, doBackAction sends RecordStart on exit only
	 * when this is true.
	 */
	private boolean isRecord;
	private Context context;
	private TitleBarView titleBar;
	// 设置页
	private RelativeLayout settingnamelayout, settingpwdlayout,
			parking_guard_layout, nvt_parking_duration_layout,
			rear_mirror_layout, frequency_layout, exposure_layout,
			tv_mode_layout;
	/**
	 * Taken from Utils.connectSSID, with "" when that is null. It is shown in the header and
	 * passed to the name and password activities.
	 */
	private String devicename;
	private TextView paizhao_fenbianlv_text, luxiang_fenbianlv_text, yuyan_text,
			tf_card_total_text, tf_card_free_text, appversion_des_text,
			Gsensor_text, versionid_des_text, geshihua_layout,
			resumeSetting_layout, autopoweroff_text, parking_guard_text,
			nvt_parking_duration_text, rear_mirror_text, frequency_text,
			exposure_text, tv_mode_text;
	private CheckSwitchButton wdr_CheckSwith, yidongzence_CheckSwith,
			yinping_CheckSwith, shuiying_CheckSwith, GPSshiyin_CheckSwith,
			stopCar_CheckSwith;
	private RelativeLayout paizhao_fenbianlv_layout, luxiang_fenbianlv_layout,
			carnumber_layout;
	RelativeLayout sound_level_layout, parking_mode_layout,
			sound_indicator_layout, sound_language_layout,
			gsensor_power_layout, motion_power_layout, parking_duration_layout;
	// 循环录影
	private RelativeLayout xunhuanluying_layout, yuyan_layout,
			autopoweroff_layout, Gsensor_layout, wdr_layout;
	private TextView xunhuanluying_text;
	// 停车监控
	private RelativeLayout stopcar_jiankong_layout;
	/**
	 * While true, onCheckedChanged ignores switch events. Code that applies device state to
	 * switches sets it to true before calling setChecked and back to false afterwards, so reading
	 * values from the camera does not send them straight back as new commands.
	 */
	private boolean initChecked = false;
	/**
	 * Remaining record time in seconds. Worker threads and the jieli receiver write it; UIHandler
	 * case 5 and the mstar paths format it as hh:mm:ss.
	 */
	private long leftRecordTime = 0;
	/**
	 * Remaining photo count, written by getFreeCapitailThread and the LAST_PHOTONUM broadcast and
	 * read by UIHandler case 5.
	 */
	private long leftCaptuerNums = 0;
	private boolean isLoadingJieliParam;
	private LoadingDialog loadingDialog = null;
	/**
	 * Created in onCreate on the main thread, so messages sent by worker threads are handled on
	 * the UI thread, where views can be touched.
	 */
	private UIHandler handler;
	/**
	 * Created and registered only for jieli devices. onDestroy unregisters it under the same
	 * device-type check.
	 */
	private LuGlobalBroadcastReceiver mGlobalReceiver = null;

	CheckSwitchButton parking_mode_CheckSwith, sound_indicator_CheckSwith,
			gsensor_power_CheckSwith, motion_power_CheckSwith;
	TextView sound_language_text, parking_duration_text, sound_level_text;
	/**
	 * True until getstatusThread has run once. Only that first nvt status load stops preview,
	 * reads the firmware version and starts the card-capacity query.
	 */
	private boolean isFirstAppear = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes
		// before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.device_setting);
		Intent intent = getIntent();
		isRecord = intent.getBooleanExtra("isRecord", false);
		Bundle bundle = intent.getExtras();
		// Empty string when no SSID is recorded, so the header TextView and the extras passed to
		// child activities never get null.
		devicename = Utils.connectSSID == null ? "" : Utils.connectSSID;
		handler = new UIHandler();
		// The Commend option tables are filled before initViews, because initViews decides which
		// rows to show from the sizes of those lists.
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {// NVT
			Commend.init();
			Commend.settingIteminit(context);
			Commend.settingIteminitHigh();
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			// For jieli devices, parameter replies arrive asynchronously as
			// "g_jieliParamBroadcast" intents, so the receiver is registered here, before onResume
			// sends the first requests.
			Commend.initJL();
			// 注册广播
			mGlobalReceiver = new LuGlobalBroadcastReceiver();
			IntentFilter filter = new IntentFilter(
					"g_jieliParamBroadcast");
			// From API 26 the three-argument overload is used with RECEIVER_NOT_EXPORTED, which
			// keeps other apps from delivering to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mGlobalReceiver, filter);
			}
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			Commend.initMstarMenu(Commend.mstarMenuMap);
		}

		initViews();
		initTitleBar();
		((TextView) findViewById(R.id.device_name_text))
				.setText(devicename != null ? devicename : "");

		// Shared progress dialog. Command paths show it before starting work and close it from the
		// UI thread when they finish.
		loadingDialog = new LoadingDialog(context, R.layout.dialog_loading);
	}

	/**
	 * Looks up every row, text view and switch and attaches listeners. It then hides or shows rows
	 * by OEM, device model and device type. Later checks can override earlier ones; for example,
	 * the final OEM check hides auto power-off even after an nvt or mstar branch made it visible.
	 */
	public void initViews() {
		// 设置页面
		settingnamelayout = (RelativeLayout) findViewById(R.id.setting_name_layout);
		settingnamelayout.setOnClickListener(this);

		settingpwdlayout = (RelativeLayout) findViewById(R.id.setting_password_layout);
		settingpwdlayout.setOnClickListener(this);

		paizhao_fenbianlv_layout = (RelativeLayout) findViewById(R.id.paizhao_fenbianlv_layout);
		paizhao_fenbianlv_layout.setOnClickListener(this);
		paizhao_fenbianlv_text = (TextView) findViewById(R.id.paizhao_fenbianlv_text);

		luxiang_fenbianlv_layout = (RelativeLayout) findViewById(R.id.luxiang_fenbianlv_layout);
		luxiang_fenbianlv_layout.setOnClickListener(this);
		luxiang_fenbianlv_text = (TextView) findViewById(R.id.luxiang_fenbianlv_text);

		xunhuanluying_layout = (RelativeLayout) findViewById(R.id.xunhuanluying_layout);
		xunhuanluying_layout.setOnClickListener(this);

		carnumber_layout = (RelativeLayout) findViewById(R.id.carnumber_layout);
		sound_level_layout = (RelativeLayout) findViewById(R.id.sound_level_layout);
		sound_level_layout.setOnClickListener(this);
		parking_mode_layout = (RelativeLayout) findViewById(R.id.parking_mode_layout);
		sound_indicator_layout = (RelativeLayout) findViewById(R.id.sound_indicator_layout);
		sound_language_layout = (RelativeLayout) findViewById(R.id.sound_language_layout);
		sound_language_layout.setOnClickListener(this);
		gsensor_power_layout = (RelativeLayout) findViewById(R.id.gsensor_power_layout);
		motion_power_layout = (RelativeLayout) findViewById(R.id.motion_power_layout);
		parking_duration_layout = (RelativeLayout) findViewById(R.id.parking_duration_layout);
		parking_duration_layout.setOnClickListener(this);
		sound_level_text = (TextView) findViewById(R.id.sound_level_text);
		sound_language_text = (TextView) findViewById(R.id.sound_language_text);
		parking_duration_text = (TextView) findViewById(R.id.parking_duration_text);
		parking_mode_CheckSwith = (CheckSwitchButton) findViewById(R.id.parking_mode_CheckSwith);
		parking_mode_CheckSwith.setOnCheckedChangeListener(this);
		sound_indicator_CheckSwith = (CheckSwitchButton) findViewById(R.id.sound_indicator_CheckSwith);
		sound_indicator_CheckSwith.setOnCheckedChangeListener(this);
		gsensor_power_CheckSwith = (CheckSwitchButton) findViewById(R.id.gsensor_power_CheckSwith);
		gsensor_power_CheckSwith.setOnCheckedChangeListener(this);
		motion_power_CheckSwith = (CheckSwitchButton) findViewById(R.id.motion_power_CheckSwith);
		motion_power_CheckSwith.setOnCheckedChangeListener(this);
		// Called with false so the parking sub-rows start hidden. getMstarStatusThread shows them
		// later if parking mode is on and the model is 2.
		updateParkingModeLayout(false);

		// For this OEM, the car number row is clickable only when Utils.g_bSupportCarNumber is
		// set. On model 2 the extra parking block is shown as well.
		if (Utils.g_current_oem == Utils.g_oem_neoline) {
			if (!Utils.g_bSupportCarNumber) {
				carnumber_layout.setVisibility(View.GONE);
			} else {
				carnumber_layout.setVisibility(View.VISIBLE);
				carnumber_layout.setOnClickListener(this);
			}
			if (Utils.g_deviceModel == 2) {
				findViewById(R.id.neoliine_parking_layout).setVisibility(
						View.VISIBLE);
			}
		} else
			carnumber_layout.setVisibility(View.GONE);
		// Model 2 hides the car number row even when the OEM branch above made it visible.
		if (Utils.g_deviceModel == 2) {
			carnumber_layout.setVisibility(View.GONE);
		}

		// Only these three OEM values get the password row. For other OEMs it keeps whatever
		// visibility the layout declares.
		if (Utils.g_current_oem == Utils.g_oem_dashgo
				|| Utils.g_current_oem == Utils.g_oem_neoline
				|| Utils.g_current_oem == Utils.g_oem_viper) {
			settingpwdlayout.setVisibility(View.VISIBLE);
		}
		if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			findViewById(R.id.left_capturenums_layout).setVisibility(View.GONE);
		}
		// Models 1 and 6 hide only the photo resolution row. Models 3, 4, 5 and 7 also hide the
		// remaining-photo-count row.
		if (Utils.g_deviceModel == 1) {
			paizhao_fenbianlv_layout.setVisibility(View.GONE);
		} else if (Utils.g_deviceModel == 3 || Utils.g_deviceModel == 4
				|| Utils.g_deviceModel == 5 || Utils.g_deviceModel == 7) {
			paizhao_fenbianlv_layout.setVisibility(View.GONE);
			findViewById(R.id.left_capturenums_layout).setVisibility(View.GONE);
		}
		else if (Utils.g_deviceModel == 6) {
			paizhao_fenbianlv_layout.setVisibility(View.GONE);
		}

		xunhuanluying_text = (TextView) findViewById(R.id.xunhuanluying_text);
		yidongzence_CheckSwith = (CheckSwitchButton) findViewById(R.id.yidongzence_CheckSwith);
		yidongzence_CheckSwith.setOnCheckedChangeListener(this);
		yinping_CheckSwith = (CheckSwitchButton) findViewById(R.id.yinping_CheckSwith);
		yinping_CheckSwith.setOnCheckedChangeListener(this);
		shuiying_CheckSwith = (CheckSwitchButton) findViewById(R.id.shuiying_CheckSwith);
		shuiying_CheckSwith.setOnCheckedChangeListener(this);

		yuyan_layout = (RelativeLayout) findViewById(R.id.yuyan_layout);
		yuyan_layout.setOnClickListener(this);
		yuyan_text = (TextView) findViewById(R.id.yuyan_text);
		versionid_des_text = (TextView) findViewById(R.id.versionid_des_text);
		tf_card_total_text = (TextView) findViewById(R.id.tf_card_total_text);
		tf_card_free_text = (TextView) findViewById(R.id.tf_card_free_text);
		geshihua_layout = (TextView) findViewById(R.id.geshihua_layout);
		geshihua_layout.setOnClickListener(this);
		resumeSetting_layout = (TextView) findViewById(R.id.resumeSetting_layout);
		resumeSetting_layout.setOnClickListener(this);

		autopoweroff_layout = (RelativeLayout) findViewById(R.id.autopoweroff_layout);
		autopoweroff_text = (TextView) findViewById(R.id.autopoweroff_text);
		autopoweroff_layout.setOnClickListener(this);

		appversion_des_text = (TextView) findViewById(R.id.appversion_des_text);
		String versionName = Utils.getVersionName(this);
		appversion_des_text.setText(versionName);

		stopcar_jiankong_layout = (RelativeLayout) findViewById(R.id.stopcar_jiankong_layout);
		Gsensor_layout = (RelativeLayout) findViewById(R.id.Gsensor_layout);
		Gsensor_text = (TextView) findViewById(R.id.Gsensor_text);
		Gsensor_layout.setOnClickListener(this);

		GPSshiyin_CheckSwith = (CheckSwitchButton) findViewById(R.id.GPSshiyin_CheckSwith);
		stopCar_CheckSwith = (CheckSwitchButton) findViewById(R.id.stopCar_CheckSwith);

		wdr_layout = (RelativeLayout) findViewById(R.id.wdr_layout);
		wdr_CheckSwith = (CheckSwitchButton) findViewById(R.id.wdr_CheckSwith);

		parking_guard_layout = (RelativeLayout) findViewById(R.id.parking_guard_layout);
		parking_guard_layout.setOnClickListener(this);
		parking_guard_text = (TextView) findViewById(R.id.parking_guard_text);

		nvt_parking_duration_layout = (RelativeLayout) findViewById(R.id.nvt_parking_duration_layout);
		nvt_parking_duration_layout.setOnClickListener(this);
		nvt_parking_duration_text = (TextView) findViewById(R.id.nvt_parking_duration_text);

		rear_mirror_layout = (RelativeLayout) findViewById(R.id.rear_mirror_layout);
		rear_mirror_layout.setOnClickListener(this);
		rear_mirror_text = (TextView) findViewById(R.id.rear_mirror_text);

		frequency_layout = (RelativeLayout) findViewById(R.id.frequency_layout);
		frequency_layout.setOnClickListener(this);
		frequency_text = (TextView) findViewById(R.id.frequency_text);

		exposure_layout = (RelativeLayout) findViewById(R.id.exposure_layout);
		exposure_layout.setOnClickListener(this);
		exposure_text = (TextView) findViewById(R.id.exposure_text);

		tv_mode_layout = (RelativeLayout) findViewById(R.id.tv_mode_layout);
		tv_mode_layout.setOnClickListener(this);
		tv_mode_text = (TextView) findViewById(R.id.tv_mode_text);
		// On nvt devices a row is shown only when its Commend option list is non-empty. An empty
		// list means the table loaded in onCreate offered no values for that setting.
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {// nvt
			findViewById(R.id.GPSshiyin_layout).setVisibility(
					Commend.gpsStamp.size() > 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.stopcar_jiankong_layout).setVisibility(
					Commend.HS_StopCarlook.size() > 0 ? View.VISIBLE
							: View.GONE);
			findViewById(R.id.autopoweroff_layout).setVisibility(
					Commend.autoPowerOff.size() > 0 ? View.VISIBLE : View.GONE);
			// Exposure, TV mode and WDR rows are only considered for this OEM. WDR depends on
			// whether settingItemMap has an entry for g_WDR, which onCheckedChanged later reads to
			// build the WDR command.
			if (Utils.g_current_oem == Utils.g_oem_viper) {
				exposure_layout.setVisibility(Commend.HS_Exposure.size() > 0 ? View.VISIBLE
						: View.GONE);
				tv_mode_layout.setVisibility(Commend.HS_TVtype.size() > 0 ? View.VISIBLE
						: View.GONE);
				wdr_layout.setVisibility(Commend.settingItemMap
						.containsKey(HttpUtils.g_WDR) ? View.VISIBLE
						: View.GONE);
			}
			// The parking guard row is limited to models 3, 4, 5 and 7, and the next block further
			// limits duration, rear mirror and frequency to models 5 and 7. In each case the row
			// also needs a non-empty option list.
			if (Utils.g_deviceModel == 3 || Utils.g_deviceModel == 4
					|| Utils.g_deviceModel == 5 || Utils.g_deviceModel == 7) {
				parking_guard_layout
						.setVisibility(Commend.parkingGuardArr.size() > 0 ? View.VISIBLE
								: View.GONE);
			}
			if (Utils.g_deviceModel == 5 || Utils.g_deviceModel == 7) {
				nvt_parking_duration_layout
						.setVisibility(Commend.nvtParkingDurationArr.size() > 0 ? View.VISIBLE
								: View.GONE);
				rear_mirror_layout
						.setVisibility(Commend.rearMirrorArr.size() > 0 ? View.VISIBLE
								: View.GONE);
				frequency_layout
						.setVisibility(Commend.frequencyArr.size() > 0 ? View.VISIBLE
								: View.GONE);
			}
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			findViewById(R.id.GPSshiyin_layout).setVisibility(
					Commend.gpsStamp.size() > 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.stopcar_jiankong_layout).setVisibility(
					Commend.HS_StopCarlook.size() > 0 ? View.VISIBLE
							: View.GONE);
			findViewById(R.id.autopoweroff_layout).setVisibility(
					Commend.autoPowerOff.size() > 0 ? View.VISIBLE : View.GONE);

		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			// Jieli devices always hide photo resolution, GPS stamp and parking monitor rows. They
			// read the firmware version directly from LuJieLiDataCenter instead of through a
			// status message.
			findViewById(R.id.paizhao_fenbianlv_layout).setVisibility(
					View.GONE);
			findViewById(R.id.GPSshiyin_layout).setVisibility(View.GONE);
			findViewById(R.id.stopcar_jiankong_layout).setVisibility(
					View.GONE);
			versionid_des_text.setText(LuJieLiDataCenter.shareInstance()
					.getFirmwareVersion());
		}

		if (Utils.g_current_oem == Utils.g_oem_neoline) {
			findViewById(R.id.autopoweroff_layout).setVisibility(View.GONE);
		}

		GPSshiyin_CheckSwith.setOnCheckedChangeListener(this);
		stopCar_CheckSwith.setOnCheckedChangeListener(this);
		wdr_CheckSwith.setOnCheckedChangeListener(this);
		findViewById(R.id.setting_tf_section).setVisibility(View.VISIBLE);
		findViewById(R.id.setting_tf_detail).setVisibility(View.VISIBLE);
	}

	/**
	 * Sets up the shared title bar. On KitKat and later it makes the status bar translucent and
	 * pushes the title down by the status bar height so it does not sit under the bar. The left
	 * button routes to doBackAction, like the hardware back key.
	 */
	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.main_menu_setting);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);

		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBackAction();
			}
		});
	}

	/**
	 * Puts the camera back into its normal state before leaving. On nvt it restarts preview for
	 * model 1 and recording if isRecord was passed. On jieli it asks the device to record, and on
	 * mstar it leaves setting mode and starts recording. The network calls run on a worker thread
	 * while the loading dialog is shown. finish runs on the UI thread only after those calls
	 * return.
	 */
	private void doBackAction() {
		// Clears the flag that onResume sets for jieli loads.
		isLoadingJieliParam = false;
		loadingDialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					if (Utils.g_deviceModel == 1) {
						HttpUtils.submitGetData(HttpUtils.PreviewStart);
					}
					if (isRecord) {
						HttpUtils.submitGetData(HttpUtils.RecordStart);
					}
				} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
					LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(true, new SendResponse() {
						@Override
						public void onResponse(Integer integer) {

						}
					});
				} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
					LuMstarDataCenter.enterSettingMode(false);
					LuMstarDataCenter.startRecord(true);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any exception from closing the dialog is swallowed so that finish still
						// runs.
						try {
							loadingDialog.closeDialog();
						} catch (Exception e) {
						}
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * When the app is no longer in the foreground, the player screen is closed. When the screen is
	 * off, both the player and this screen are closed.
	 */
	@Override
	protected void onStop() {
		if (!Utils.isAppOnForeground(this)) {
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		boolean isScreenOn = pm.isScreenOn();
		if (isScreenOn == false) {
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
			finish();
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * The home (up) item goes through doBackAction like the back key. Other items are passed to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			doBackAction();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true for every key, so the system never handles a key here. Back runs the same
	 * restore-and-finish path as the title bar button. Home only logs and closes the player
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doBackAction();
			break;
		case KeyEvent.KEYCODE_HOME:
			LuLog.e("Setting", "-----------------------------------------");
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
			break;
		}
		return true;
	}

	/**
	 * Reloads the device values on every resume, so changes made in child option activities show
	 * up when the user returns. Each device type uses its own loader thread.
	 */
	@Override
	protected void onResume() {
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			new Thread(new getstatusThread()).start();
		} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			isLoadingJieliParam = true;

			new Thread(new getJieliStatusThread()).start();
		} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
			new Thread(new getMstarStatusThread()).start();
		}
		super.onResume();
	}

	/**
	 * A child started with REQUEST_CODE that returns RESULT_CODE means the connection was lost.
	 * This method shows the disconnect toast, clears connectSSID and closes both the player and
	 * this screen. Any other code combination is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LuLog.e("dddd", "onActivityResult  requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
			xToast.makeText(
					context,
					context.getResources().getString(R.string.disconnect))
					.show();
			Utils.connectSSID = "";
			finish();
		}
	}

	/**
	 * Most rows open a child activity that receives the currently displayed text. Older screens
	 * get it under the "fenbianlv" key. LuDeviceSettiongOptionActivity gets it under "value",
	 * together with "resid" set to the tapped layout's id, so one activity serves many settings.
	 * Format and reset ask for confirmation first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_name_layout:
			// The name and password screens are started for a result so they can report a
			// disconnect through RESULT_CODE.
			Intent intent1 = new Intent(DeviceSettingActivity.this, DeviceSettingNameActivity.class);
			intent1.putExtra("devicename", devicename);
			startActivityForResult(intent1, REQUEST_CODE);
			break;
		case R.id.setting_password_layout:
			Intent intent2 = new Intent(DeviceSettingActivity.this,
					DeviceSettingPwdActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("devicename", devicename);
			intent2.putExtras(bundle2);
			((Activity) context).startActivityForResult(intent2, REQUEST_CODE);
			break;
		case R.id.paizhao_fenbianlv_layout:
			Intent intent3 = new Intent(DeviceSettingActivity.this,
					DevicePhotoResolution.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("fenbianlv", paizhao_fenbianlv_text.getText()
					.toString());
			intent3.putExtras(bundle3);
			context.startActivity(intent3);
			break;
		case R.id.luxiang_fenbianlv_layout:
			Intent intent4 = new Intent(DeviceSettingActivity.this,
					DeviceRecordResolution.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("fenbianlv", luxiang_fenbianlv_text.getText()
					.toString());
			intent4.putExtras(bundle4);
			context.startActivity(intent4);
			break;
		case R.id.xunhuanluying_layout:
			Intent intent5 = new Intent(DeviceSettingActivity.this,
					DeviceRecordCycle.class);
			Bundle bundle5 = new Bundle();
			bundle5.putString("fenbianlv", xunhuanluying_text.getText()
					.toString());
			intent5.putExtras(bundle5);
			context.startActivity(intent5);
			break;
		case R.id.carnumber_layout:
			Intent intent9 = new Intent(DeviceSettingActivity.this,
					DeviceCarNumber.class);
			Bundle bundle9 = new Bundle();
			bundle9.putString("fenbianlv", ((TextView) findViewById(R.id.carnumber_text)).getText()
					.toString());
			intent9.putExtras(bundle9);
			context.startActivity(intent9);
			break;
		case R.id.yuyan_layout:
			Intent intent6 = new Intent(DeviceSettingActivity.this,
					DeviceLanguage.class);
			Bundle bundle6 = new Bundle();
			bundle6.putString("fenbianlv", yuyan_text.getText().toString());
			intent6.putExtras(bundle6);
			context.startActivity(intent6);
			break;
		case R.id.geshihua_layout:
			// The positive button carries the cancel label and does nothing. Formatting runs only
			// from the negative button, which carries the confirm label.
			new AlertDialog.Builder(context)
					.setMessage(
							context.getResources().getString(
									R.string.cofrim_format))
					.setPositiveButton(
							context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton(
							context.getResources().getString(
									R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog shown here is closed by whichever path reports
									// the format result: UIHandler case 6 or 3 for nvt, case 2
									// through the FORMAT broadcast for jieli, or the runOnUiThread
									// block in mstarFormatThread.
									loadingDialog.showDialog();

									if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
										new Thread(new setStatusThread(
												HttpUtils.Format)).start();
									} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
										// No worker thread is started for jieli. The completion
										// comes back as a "FORMAT" broadcast, which the receiver
										// turns into a success message and a new TF_CAP request.
										LuJieLiDataCenter.shareInstance()
												.setParamForTopic("FORMAT",
														null, null);
									} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
										new Thread(new mstarFormatThread())
												.start();
									}
								}
							}).show();

			break;
		case R.id.autopoweroff_layout:
			Intent intent8 = new Intent(DeviceSettingActivity.this,
					DeviceAutoPoweroff.class);
			Bundle bundle8 = new Bundle();
			bundle8.putString("fenbianlv", autopoweroff_text.getText()
					.toString());
			intent8.putExtras(bundle8);
			context.startActivity(intent8);
			break;
		case R.id.Gsensor_layout:
			Intent intent7 = new Intent(DeviceSettingActivity.this,
					DeviceHighSettingGsensor.class);
			Bundle bundle7 = new Bundle();
			bundle7.putString("fenbianlv", Gsensor_text.getText().toString());
			intent7.putExtras(bundle7);
			context.startActivity(intent7);
			break;
		case R.id.resumeSetting_layout:
			// Same button layout as the format dialog: only the confirm-labelled negative button
			// starts the reset. Unlike format, no loading dialog is shown first.
			new AlertDialog.Builder(context)
					.setMessage(
							context.getResources().getString(
									R.string.confirm_reset))
					.setPositiveButton(
							context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton(
							context.getResources().getString(
									R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// nvt sends SetReset through setStatusThread, which also
									// reloads the status. mstar and jieli share
									// hisiResetDefaultThread, which ends by closing this screen.
									if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
										new Thread(new setStatusThread(
												HttpUtils.SetReset)).start();
									} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar
											|| Utils.g_deviceType == Utils.LuDeviceType_jieli) {
										new Thread(
												new hisiResetDefaultThread())
												.start();
									}
								}
							}).show();
			break;
		// All remaining rows start LuDeviceSettiongOptionActivity. They differ only in the text
		// passed as "value" and the layout id passed as "resid".
		case R.id.parking_duration_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", parking_duration_text.getText()
					.toString());
			bundleTemp.putInt("resid", R.id.parking_duration_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.parking_guard_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", parking_guard_text.getText()
					.toString());
			bundleTemp.putInt("resid", R.id.parking_guard_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.nvt_parking_duration_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", nvt_parking_duration_text.getText()
					.toString());
			bundleTemp.putInt("resid", R.id.nvt_parking_duration_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.rear_mirror_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", rear_mirror_text.getText()
					.toString());
			bundleTemp.putInt("resid", R.id.rear_mirror_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.frequency_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", frequency_text.getText().toString());
			bundleTemp.putInt("resid", R.id.frequency_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.exposure_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", exposure_text.getText().toString());
			bundleTemp.putInt("resid", R.id.exposure_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.sound_language_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", sound_language_text.getText()
					.toString());
			bundleTemp.putInt("resid", R.id.sound_language_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.sound_level_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", sound_level_text.getText()
					.toString());
			bundleTemp.putInt("resid", R.id.sound_level_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		case R.id.tv_mode_layout: {
			Intent intentTemp = new Intent(context,
					LuDeviceSettiongOptionActivity.class);
			Bundle bundleTemp = new Bundle();
			bundleTemp.putString("value", tv_mode_text.getText().toString());
			bundleTemp.putInt("resid", R.id.tv_mode_layout);
			intentTemp.putExtras(bundleTemp);
			context.startActivity(intentTemp);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Superclass hook. Commands 3 and 6 both close this screen with result code 22 and a "result"
	 * extra of "AA". The SSID is cleared and the disconnect toast is shown only when the app is in
	 * the foreground; other command values are ignored.
	 */
	@Override
	public void doAction(int cmd) {
		switch (cmd) {
		case 3:
		case 6:
			if (Utils.isAppOnForeground(this)) {
				Utils.connectSSID = "";
				xToast.makeText(
						this,
						getResources().getString(
								R.string.disconnect)).show();
			}
			Intent intentBack = new Intent();
			intentBack.putExtra("result", "AA");
			setResult(22, intentBack);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters under the same device-type check as the registration in onCreate, so the
	 * receiver is removed only when it was actually registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
			unregisterReceiver(mGlobalReceiver);
		}
	}

	/**
	 * Only sends requests. Every value comes back later as a "g_jieliParamBroadcast" handled by
	 * LuGlobalBroadcastReceiver, so the order of arrival is up to the device. AUTO_SHUTDOWN is
	 * skipped for one OEM, whose auto power-off row initViews hides; VIDEO_CAR_NUM is asked for
	 * only for that same OEM.
	 */
	class getJieliStatusThread extends Thread {
		@Override
		public void run() {
			LuJieLiDataCenter.shareInstance().getParamForTopic("PHOTO_QUALITY");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_PARAM");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_LOOP");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_DATE");
			LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_MIC");
			if (Utils.g_current_oem != Utils.g_oem_neoline) {
				LuJieLiDataCenter.shareInstance().getParamForTopic(
						"AUTO_SHUTDOWN");
			}
			LuJieLiDataCenter.shareInstance().getParamForTopic("GRA_SEN");
			LuJieLiDataCenter.shareInstance().getParamForTopic("TF_CAP");
			// 直接获取可录制时长和可拍照张数
			LuJieLiDataCenter.shareInstance().getParamForTopic(
					"LAST_RECTIME");
			LuJieLiDataCenter.shareInstance().getParamForTopic(
					"LAST_PHOTONUM");
			if (Utils.g_current_oem == Utils.g_oem_neoline)
				LuJieLiDataCenter.shareInstance().getParamForTopic(
						"VIDEO_CAR_NUM");
		}
	};

	/**
	 * Applies one jieli parameter per broadcast, chosen by the "topic" extra; each topic reads its
	 * value from its own extra key. Numeric values are converted with Integer.valueOf. Only some
	 * topics catch the exception a missing or non-numeric value would cause.
	 */
	public class LuGlobalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("g_jieliParamBroadcast")) {
				String topic = intent
						.getStringExtra("topic");
				LuLog.e("DeviceSettingActivity", "topic is " + topic);
				LuLog.e("DeviceSettingActivity", "param is " + intent.getExtras());
				// Maps the width and height extras to a label: 1280x720 to "720p", 1920x1080 to
				// "1080p" and 640x480 to "480p". Any other size clears the text.
				if (topic.equals("VIDEO_PARAM")) {
					String str = intent.getStringExtra("w");
					String str1 = intent.getStringExtra("h");
					String fb = "";
					if (str.equals("1280") && str1.equals("720")) {
						fb = "720p";
					} else if (str.equals("1920") && str1.equals("1080")) {
						fb = "1080p";
					} else if (str.equals("640") && str1.equals("480")) {
						fb = "480p";
					}
					luxiang_fenbianlv_text.setText(fb);
					return;
				} else if (topic.equals("PHOTO_QUALITY")) {
					String str = intent.getStringExtra("qua");
					int qua = Integer.valueOf(str);
					for (GraphicItem item : Commend.photoResolutiondataList) {
						if (Integer.valueOf(item.getId()) == qua) {
							paizhao_fenbianlv_text.setText(item.getName());
							break;
						}
					}
					return;
				} else if (topic.equals("VIDEO_LOOP")) {
					// Maps the "cyc" value to a cycleRecord id: 1 gives 1, 3 gives 2 and 5 gives
					// 3. Anything else, including a value that fails to parse, gives 0. For
					// example, cyc "3" selects the item whose id is 2.
					int current = 0;
					try {
						String str = intent.getStringExtra("cyc");
						int loop = Integer.valueOf(str);
						if (loop == 1) {
							current = 1;
						} else if (loop == 3) {
							current = 2;
						} else if (loop == 5) {
							current = 3;
						}
					} catch (Exception e) {
					}
					for (GraphicItem graphicItem : Commend.cycleRecord) {
						if (Integer.valueOf(graphicItem.getId()) == current) {
							xunhuanluying_text.setText(graphicItem.getName());
							break;
						}
					}
					return;
				} else if (topic.equals("GRA_SEN")) {
					// The "gra" level is used directly as a Commend.HS_Gsensor id, with no
					// remapping.
					String str = intent.getStringExtra("gra");
					int level = Integer.valueOf(str);
					for (GraphicItem graphicItem : Commend.HS_Gsensor) {
						if (Integer.valueOf(graphicItem.getId()) == level) {
							Gsensor_text.setText(graphicItem.getName());
							break;
						}
					}
					return;
				} else if (topic.equals("AUTO_SHUTDOWN")) {
					String str = intent.getStringExtra("aff");
					// Uses the same 1/3/5 to 1/2/3 mapping as VIDEO_LOOP, applied to the "aff"
					// minutes, to pick an entry in Commend.autoPowerOff. Unlike VIDEO_LOOP it has
					// no try, so a missing value is not caught.
					int minutes = Integer.valueOf(str);
					int current = 0;
					if (minutes == 1) {
						current = 1;
					} else if (minutes == 3) {
						current = 2;
					} else if (minutes == 5) {
						current = 3;
					}
					for (GraphicItem item : Commend.autoPowerOff) {
						if (Integer.valueOf(item.getId()) == current) {
							autopoweroff_text.setText(item.getName());
							break;
						}
					}
					return;
				} else if (topic.equals("VIDEO_MIC")) {
					// 0 turns the audio switch off and any other value turns it on. initChecked is
					// not set around this call.
					String str = intent.getStringExtra("mic");
					int mic = Integer.valueOf(str);
					if (mic == 0) {
						yinping_CheckSwith.setChecked(false);
					} else {
						yinping_CheckSwith.setChecked(true);
					}
				} else if (topic.equals("VIDEO_DATE")) {
					String str = intent.getStringExtra("dat");
					int dateStamp = Integer.valueOf(str);
					if (dateStamp == 0) {
						shuiying_CheckSwith.setChecked(false);
					} else {
						shuiying_CheckSwith.setChecked(true);
					}
				} else if (topic.equals("VIDEO_PAR_CAR")) {
					// A missing or non-numeric "par" leaves parking at 0, which turns the switch
					// off.
					int parking = 0;
					try {
						String str = intent.getStringExtra("par");
						parking = Integer.valueOf(str);
					} catch (Exception e) {
					}

					if (parking == 0) {
						stopCar_CheckSwith.setChecked(false);
					} else {
						stopCar_CheckSwith.setChecked(true);
					}
				} else if (topic.equals("FORMAT")) {
					// Message 2 closes the loading dialog opened by the format confirmation and
					// shows the success toast. TF_CAP is requested again so the free-space text is
					// refreshed.
					handler.sendEmptyMessage(2);
					LuJieLiDataCenter.shareInstance().getParamForTopic(
							"TF_CAP");
				} else if (topic.equals("TF_CAP")) {
					// The "left" value is shown as is, with an "M" suffix.
					String str = intent.getStringExtra("left");
					tf_card_free_text.setText(str + "M");
				} else if (topic.equals("VIDEO_CAR_NUM")) {
					// Removes a leading "1 car num:" or "0 car num:" (ten characters). A result
					// longer than nine characters is cut to nine, and spaces in it become '*'. For
					// example, "1 car num:AB 123 4567" becomes "AB 123 4567", which is cut to "AB
					// 123 45" and shown as "AB*123*45". Shorter results keep their spaces.
					String str = "";
					try {
						str = intent.getStringExtra("num");
						if (str.startsWith("1 car num:")) {
							str = str.substring(10);
						} else if (str.startsWith("0 car num:")) {
							str = str.substring(10);
						}
						if (str.length() > 9) {
							str = str.substring(0, 9);
							str = str.replace(' ', '*');
						}
					} catch (Exception e) {
					}
					((TextView) findViewById(R.id.carnumber_text))
							.setText(str);
				} else if (topic.equals("LAST_RECTIME")) {
					// Reset before parsing so a bad "rec_cnt" shows 00:00:00 rather than an
					// earlier value. Example: 3725 seconds gives second 5 and min 62; since min is
					// at least 60, hour becomes 1 and min 2, so the text is "01:02:05". Below one
					// hour, hour stays 0.
					leftRecordTime = 0;
					try {
						String str = intent.getStringExtra("rec_cnt");
						leftRecordTime = Integer.valueOf(str);
					} catch (Exception e) {
					}
					long second = leftRecordTime % 60;
					long min = leftRecordTime / 60;
					long hour = 0;
					if (min >= 60) {
						hour = min / 60;
						min = min % 60;
					}
					String result = String.format("%02d:%02d:%02d", hour, min,
							second);

					((TextView) findViewById(R.id.left_recordtime_text))
							.setText(result);
				} else if (topic.equals("LAST_PHOTONUM")) {
					// The extra key contains a space ("photo num"). A parse failure leaves the
					// count at 0, which is then shown with the photo unit string.
					leftCaptuerNums = 0;
					try {
						String str = intent.getStringExtra("photo num");
						leftCaptuerNums = Integer.valueOf(str);
					} catch (Exception e) {
					}
					String result = String
							.valueOf(leftCaptuerNums)
							+ getString(R.string.dev_setting_sd_photo_unit);

					((TextView) findViewById(R.id.left_capturenums_text))
							.setText(result);
				}
			}
		}
	}

	/**
	 * Runs on the main thread and applies results sent by the nvt worker threads. Message codes: 0
	 * is a full status bundle, 1 is the firmware version, 2 and 3 close the loading dialog with a
	 * success or failure toast, 4 is total card size in MB in arg1, 5 is free size in MB plus the
	 * remaining time and photo counts read from the fields, and 6 marks a finished format.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			LuLog.e("UIHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The bundle keys are the decimal strings of the integer keys that getstatusThread
				// got from ParseXml.parse. A key the device did not report reads as 0.
				Bundle data = msg.getData();
				int fenbianlv = data.getInt("1002", 0);
				int luxiangfenbianlv = data.getInt("2002", 0);
				int xunhuanluying = data.getInt("2003", 0);
				int yinping = data.getInt("2007", 0);
				int shuiying = data.getInt("2008", 0);
				int yidongzence_Checkid = data.getInt("2006", 0);
				int yuyan = data.getInt("3008", 0);
				int autopoweroff = data.getInt("3007", 0);
				int keepStopCarOpen = data.getInt("9995", 0);
				int Gsensor = data.getInt("2011", 0);
				int GPSstampID = data.getInt("9117", 0);

				int parkingGuard = data.getInt("8115", 0);
				int nvt_parking_duration = data.getInt("9968", 0);
				int rear_mirror = data.getInt("9932", 0);
				int frequency = data.getInt("8114", 0);
				int nvt_exposure = data.getInt("2005", 0);
				int nvt_tv_mode = data.getInt("3009", 0);
				int nvt_wdr = data.getInt("2004", 0);

				// Each list lookup picks the item whose id equals the reported value and stops at
				// the first match. If nothing matches, the previous text stays.
				for (GraphicItem item : Commend.photoResolutiondataList) {
					if (Integer.valueOf(item.getId()) == fenbianlv) {
						paizhao_fenbianlv_text.setText(item.getName());
						break;
					}
				}
				for (GraphicItem item : Commend.recordResolutiondatalist) {
					if (Integer.valueOf(item.getId()) == luxiangfenbianlv) {
						luxiang_fenbianlv_text.setText(item.getName());
						break;
					}
				}
				// The language index is taken as 0 for reported value 6, 1 for 7 and 2 for
				// anything else. It is used as a list position in Commend.Language, not as an id.
				int yuyansIndex = 2;
				if (yuyan == 6) {
					yuyansIndex = 0;
				} else if (yuyan == 7) {
					yuyansIndex = 1;
				}
				// Lookups for optional rows run only when initViews made the row visible, so
				// hidden settings are never filled in.
				if (autopoweroff_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.autoPowerOff) {
						if (Integer.valueOf(item.getId()) == autopoweroff) {
							autopoweroff_text.setText(item.getName());
							break;
						}
					}
				}

				for (GraphicItem item : Commend.HS_Gsensor) {
					if (Integer.valueOf(item.getId()) == Gsensor) {
						Gsensor_text.setText(item.getName());
						break;
					}
				}
				for (GraphicItem item : Commend.cycleRecord) {
					if (Integer.valueOf(item.getId()) == xunhuanluying) {
						xunhuanluying_text.setText(item.getName());
						break;
					}
				}
				if (parking_guard_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.parkingGuardArr) {
						if (Integer.valueOf(item.getId()) == parkingGuard) {
							parking_guard_text.setText(item.getName());
							break;
						}
					}
				}
				if (nvt_parking_duration_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.nvtParkingDurationArr) {
						if (Integer.valueOf(item.getId()) == nvt_parking_duration) {
							nvt_parking_duration_text.setText(item.getName());
							break;
						}
					}
				}
				if (rear_mirror_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.rearMirrorArr) {
						if (Integer.valueOf(item.getId()) == rear_mirror) {
							rear_mirror_text.setText(item.getName());
							break;
						}
					}
				}
				if (frequency_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.frequencyArr) {
						if (Integer.valueOf(item.getId()) == frequency) {
							frequency_text.setText(item.getName());
							break;
						}
					}
				}
				if (exposure_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.HS_Exposure) {
						if (Integer.valueOf(item.getId()) == nvt_exposure) {
							exposure_text.setText(item.getName());
							break;
						}
					}
				}
				if (tv_mode_layout.getVisibility() == View.VISIBLE) {
					for (GraphicItem item : Commend.HS_TVtype) {
						if (Integer.valueOf(item.getId()) == nvt_tv_mode) {
							tv_mode_text.setText(item.getName());
							break;
						}
					}
				}
				yuyan_text.setText(Commend.Language.get(yuyansIndex).getName());
				// Everything from here to the reset below only reflects device state. The flag
				// makes onCheckedChanged ignore these setChecked calls, so no commands are sent
				// back.
				initChecked = true;
				if (wdr_layout.getVisibility() == View.VISIBLE) {
					// WDR is on only for exactly 1, and the timestamp switch only for exactly 1.
					// The other switches are on for any non-zero value.
					wdr_CheckSwith.setChecked(nvt_wdr == 1);
				}
				if (yidongzence_Checkid == 0) {
					yidongzence_CheckSwith.setChecked(false);
				} else
					yidongzence_CheckSwith.setChecked(true);
				if (yinping == 0) {
					yinping_CheckSwith.setChecked(false);
				} else
					yinping_CheckSwith.setChecked(true);
				if (shuiying == 1) {
					shuiying_CheckSwith.setChecked(true);
				} else
					shuiying_CheckSwith.setChecked(false);
				if (GPSstampID == 0) {
					GPSshiyin_CheckSwith.setChecked(false);
				} else
					GPSshiyin_CheckSwith.setChecked(true);
				if (keepStopCarOpen == 0) {
					stopCar_CheckSwith.setChecked(false);
				} else
					stopCar_CheckSwith.setChecked(true);
				initChecked = false;

				if (Utils.g_current_oem == Utils.g_oem_neoline) {
					// "carNumber" is put in the bundle only for this same OEM in getstatusThread,
					// so the read stays inside the same OEM check.
					String carnumber = data.getString("carNumber");
					((TextView) findViewById(R.id.carnumber_text))
							.setText(carnumber);
				}

				break;
			case 1:
				String version = msg.getData().getString("version");
				versionid_des_text.setText(version);
				break;
			case 2:
				loadingDialog.closeDialog();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.tip_setting_success)).show();
				break;
			case 3:
				loadingDialog.closeDialog();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.tip_setting_fail)).show();
				break;
			case 4:
				int total = msg.arg1;
				tf_card_total_text.setText(String.valueOf(total) + "M");
				break;
			case 5:
				int free = msg.arg1;
				// Refreshes the remaining photo count and record time from the fields that
				// getFreeCapitailThread filled before sending this message. This branch builds the
				// hh:mm:ss text with manual zero padding instead of String.format; for example, 59
				// seconds gives "00:00:59".
				tf_card_free_text.setText(String.valueOf(free) + "M");

				String photoRes = String.valueOf(leftCaptuerNums)
						+ getResources().getString(
								R.string.dev_setting_sd_photo_unit);
				((TextView) findViewById(R.id.left_capturenums_text))
						.setText(photoRes);
				long second = leftRecordTime % 60;
				long min = leftRecordTime / 60;
				long hour = 0;
				if (min >= 60) {
					hour = min / 60;
					min = min % 60;
				}
				String hourStr = hour > 9 ? String.valueOf(hour) : ("0" + String
						.valueOf(hour));
				String minStr = min > 9 ? String.valueOf(min) : ("0" + String
						.valueOf(min));
				String secondStr = second > 9 ? String.valueOf(second)
						: ("0" + String.valueOf(second));
				String result = hourStr + ":" + minStr + ":" + secondStr;

				((TextView) findViewById(R.id.left_recordtime_text))
						.setText(result);
				break;
			case 6:
				// After a format the free text is first set to the total, then
				// getFreeCapitailThread is started to read the real values, which arrive later as
				// messages 5 and 4.
				tf_card_free_text.setText(tf_card_total_text.getText().toString());
				new Thread(new getFreeCapitailThread()).start();
				loadingDialog.closeDialog();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.tip_setting_success)).show();
				break;
			}
		}
	}

	/**
	 * Loads the nvt settings over HTTP and sends them to the handler. The first run after creation
	 * also stops preview on model 1, reads the firmware version (message 1) and, for three OEMs,
	 * starts the capacity query. Every run then reads the status map, adds the car number for one
	 * OEM, and sends message 0.
	 */
	class getstatusThread extends Thread {
		public void run() {
			if (isFirstAppear) {
				if (Utils.g_deviceModel == 1) {
					HttpUtils.submitGetData(HttpUtils.PreviewStop);
				}
				String versionXml = HttpUtils
						.submitGetData(HttpUtils.getCurrVersion);
				ParseXml parseXml = new ParseXml();
				String versioninfo = parseXml.readStringXmlOutString(versionXml);

				Message vmessage = new Message();
				vmessage.what = 1;
				Bundle vb = new Bundle();
				vb.putString("version", versioninfo);
				vmessage.setData(vb);
				handler.sendMessage(vmessage);
			}

			String getstatusresult = HttpUtils
					.submitGetData(HttpUtils.getStatus);

			ParseXml parseXml = new ParseXml();
			// The parsed map is copied into the bundle with each integer key turned into a string,
			// the form UIHandler case 0 reads back.
			Map<Integer, Integer> status = ParseXml.parse(getstatusresult);
			Message message = new Message();
			message.what = 0;
			Bundle b = new Bundle();
			Set<Integer> keys = status.keySet();
			for (Integer key : keys) {
				b.putInt(key + "", status.get(key));
			}

			if (Utils.g_current_oem == Utils.g_oem_neoline) {// carNumber
				String carResult = HttpUtils.submitGetData(HttpUtils.getCarNumber);

				String carNumber = parseXml.readStringXmlOutString(carResult);
				b.putString("carNumber", carNumber);
			}

			// The capacity query is started before isFirstAppear is cleared, so it runs only on
			// the first load. The reload after a reset from setStatusThread therefore does not
			// query capacity again.
			if (isFirstAppear) {
				if (Utils.g_current_oem == Utils.g_oem_dashgo
						|| Utils.g_current_oem == Utils.g_oem_viper
						|| Utils.g_current_oem == Utils.g_oem_neoline) {
					new Thread(new getFreeCapitailThread()).start();
				}
			}
			isFirstAppear = false;
			message.setData(b);

			handler.sendMessage(message);
		}
	}

	/**
	 * Sends one nvt command URL and reports the outcome. A value of 0 from readStringXmlOut counts
	 * as success and sends message 6 for Format or 2 otherwise; any other value sends message 3.
	 * After SetReset it also starts a full status reload, without waiting for that reply.
	 */
	class setStatusThread extends Thread {
		String url = "";

		public setStatusThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			String result = HttpUtils.submitGetData(url);
			if (url.equals(HttpUtils.SetReset)) {
				new Thread(new getstatusThread()).start();// 重置后重新加载
			}
			int flag = new ParseXml().readStringXmlOut(result);
			if (flag == 0) {
				if (url.equals(HttpUtils.Format))
					handler.sendEmptyMessage(6);
				else
					handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Sets the timestamp setting for the current device type. On nvt models other than 1, the
	 * command is sent between ShutUpScreen and StartUpScreen requests. jieli sets VIDEO_DATE to
	 * "1" or "0", and mstar calls openTimestamp. No result is reported to the UI.
	 */
	class setScreenOpenThread extends Thread {
		boolean isChecked = false;

		public setScreenOpenThread(boolean isChe) {
			this.isChecked = isChe;
		}

		@Override
		public void run() {
			String cStatus = "";
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				cStatus = isChecked ? HttpUtils.setShuiYingON
						: HttpUtils.setShuiYingOFF;
				if (Utils.g_deviceModel != 1) {
					HttpUtils.submitGetData(HttpUtils.ShutUpScreen);
				}

				HttpUtils.submitGetData(cStatus);

				if (Utils.g_deviceModel != 1) {
					HttpUtils.submitGetData(HttpUtils.StartUpScreen);
				}
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				String dat = isChecked ? "1" : "0";
				LuJieLiDataCenter.shareInstance().setParamForTopic(
						"VIDEO_DATE", "dat", dat);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				LuMstarDataCenter.openTimestamp(isChecked);
			}
		}
	}

	/**
	 * Same pattern as setScreenOpenThread for the GPS stamp, but only nvt sends anything. Other
	 * device types do nothing.
	 */
	class setGPSDateprintOpenThread extends Thread {
		boolean isChecked = false;

		public setGPSDateprintOpenThread(boolean isChe) {
			this.isChecked = isChe;
		}

		@Override
		public void run() {
			String cStatus = "";
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				cStatus = isChecked ? HttpUtils.setGPSStampON
						: HttpUtils.setGPSStampOFF;
				if (Utils.g_deviceModel != 1) {
					HttpUtils.submitGetData(HttpUtils.ShutUpScreen);
				}

				HttpUtils.submitGetData(cStatus);

				if (Utils.g_deviceModel != 1) {
					HttpUtils.submitGetData(HttpUtils.StartUpScreen);
				}
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {

			}
		}
	}

	/**
	 * Turns a user switch change into a device command. Events that arrive while initChecked is
	 * true come from code applying device state and are dropped. Each case picks the transport for
	 * the current device type. Network work runs off the UI thread, and only some cases show the
	 * loading dialog.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (!initChecked) {
			initChecked = false;
			switch (compoundButton.getId()) {
			case R.id.yidongzence_CheckSwith:
				// Motion detection goes through setStatusThread for every device type, so its
				// reply comes through UIHandler as message 2 or 3.
				if (isChecked) {
					new Thread(new setStatusThread(HttpUtils.setMotionDetectionON)).start();
				} else {
					new Thread(new setStatusThread(HttpUtils.setMotionDetectionOFF)).start();
				}
				break;
			case R.id.yinping_CheckSwith:
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					if (isChecked) {
						new Thread(new setStatusThread(HttpUtils.setYinpingON)).start();
					} else {
						new Thread(new setStatusThread(HttpUtils.setYinpingOFF)).start();
					}
				} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
					String mic = isChecked ? "1" : "0";
					LuJieLiDataCenter.shareInstance().setParamForTopic(
							"VIDEO_MIC", "mic", mic);
				} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
					// For mstar, openMicroPhone's return value decides the outcome: 0 is success.
					// On any other value the switch is flipped back with initChecked held true, so
					// the revert does not send a second command.
					loadingDialog.showDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							int iRet = -1;
							if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
								iRet = LuMstarDataCenter.openMicroPhone(isChecked);
							}

							final int finalIRet = iRet;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.closeDialog();
									if (finalIRet == 0) {
										xToast.makeText(context,context.getResources().getString(R.string.tip_setting_success)).show();
									} else {
										initChecked = true;
										// 设置不成功就还原之前的开关状态
										yinping_CheckSwith.setChecked(!yinping_CheckSwith.isChecked());
										initChecked = false;
										xToast.makeText(context,context.getResources().getString(R.string.tip_setting_fail)).show();
									}
								}
							});
						}
					}).start();
				}
				break;
			case R.id.shuiying_CheckSwith:
				new Thread(new setScreenOpenThread(isChecked)).start();
				break;
			case R.id.GPSshiyin_CheckSwith:
				new Thread(new setGPSDateprintOpenThread(isChecked)).start();
				break;
			case R.id.stopCar_CheckSwith:
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					if (isChecked) {// 停车监控开启
						// Fills the settingNomal template: XCMD becomes the command from
						// settingItemMap for g_parking and XPAR becomes "1" or "0". This requires
						// settingItemMap to have an entry for g_parking.
						String stopCarCmd = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_parking).getCmd()).replace("XPAR", "1");
						new Thread(new setStatusThread(stopCarCmd)).start();
					} else {// 停车监控关闭
						String stopCarCmd = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_parking).getCmd()).replace("XPAR", "0");
						new Thread(new setStatusThread(stopCarCmd)).start();
					}
				} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
					String car = isChecked ? "1" : "0";
					LuJieLiDataCenter.shareInstance().setParamForTopic(
							"VIDEO_PAR_CAR", "par", car);
				}
				break;
			case R.id.wdr_CheckSwith:
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					// The WDR command is built from the same template. The WDR row is visible only
					// when settingItemMap contains g_WDR, so a user can only toggle it when that
					// lookup has an entry.
					String wdrCmd = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_WDR).getCmd())
					.replace("XPAR", isChecked ? "1" : "0");
					new Thread(new setStatusThread(wdrCmd)).start();
				}
				break;
			// The parking mode and its sub-switches go straight to LuMstarDataCenter with no
			// device-type check. After parking mode is set, the sub-rows are shown or hidden to
			// match the new state, though updateParkingModeLayout shows them only on model 2.
			case R.id.parking_mode_CheckSwith:
				loadingDialog.showDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						LuMstarDataCenter.setParkingMode(isChecked);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateParkingModeLayout(isChecked);
								loadingDialog.closeDialog();
							}
						});
					}
				}).start();
				break;
			case R.id.sound_indicator_CheckSwith:
				loadingDialog.showDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						LuMstarDataCenter.setSoundIndicator(isChecked);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.closeDialog();
							}
						});
					}
				}).start();
				break;
			case R.id.gsensor_power_CheckSwith:
				loadingDialog.showDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						LuMstarDataCenter.setGsensorPower(isChecked);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.closeDialog();
							}
						});
					}
				}).start();
				break;
			case R.id.motion_power_CheckSwith:
				loadingDialog.showDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						LuMstarDataCenter.setMotionPower(isChecked);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.closeDialog();
							}
						});
					}
				}).start();
				break;
			}
		}
	}

	/**
	 * Reads free card space, remaining record time and remaining photo count in that order,
	 * storing the last two in fields. Message 5 therefore has all three ready when it runs;
	 * message 4 follows with the total size. Both sizes are divided by 1024 twice: 2147483648
	 * bytes becomes 2048, shown as "2048M".
	 */
	class getFreeCapitailThread extends Thread {
		@Override
		public void run() {
			String re = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);

			ParseXml parseXml = new ParseXml();
			long free = parseXml.readStringXmlOutLong(re);

			re = HttpUtils.submitGetData(HttpUtils.leftRecordTime);

			leftRecordTime = parseXml.readStringXmlOutLong(re);

			re = HttpUtils.submitGetData(HttpUtils.leftCaptuerNums);

			leftCaptuerNums = parseXml.readStringXmlOutLong(re);

			Message message = new Message();
			message.what = 5;
			message.arg1 = (int) (free / 1024 / 1024);
			handler.sendMessage(message);

			Message total = new Message();
			total.what = 4;
			total.arg1 = (int) (HttpUtils.readSDTotalSpace() / 1024 / 1024);
			handler.sendMessage(total);
		}
	}

	/**
	 * Formats the mstar card. On success (0) it waits one second, then reads card info and the
	 * remaining video duration. The UI update closes the dialog and shows total, free and
	 * remaining time, or a failure toast when formatting returned non-zero.
	 */
	class mstarFormatThread extends Thread {
		public void run() {
			final int iRet = LuMstarDataCenter.formatSDCard();
			LuSDInfoModel sdinfo = null;
			if (iRet == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sdinfo = LuMstarDataCenter.readSDInfo();
				leftRecordTime = LuMstarDataCenter.getFreeVideoDuration();
			}

			final LuSDInfoModel finalSdinfo = sdinfo;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.closeDialog();
					if (iRet == 0) {
						// tf card
						long second = leftRecordTime % 60;
						long min = leftRecordTime / 60;
						long hour = 0;
						if (min >= 60) {
							hour = min / 60;
							min = min % 60;
						}
						String result = String.format("%02d:%02d:%02d", hour, min,
								second);
						tf_card_total_text.setText(finalSdinfo.totalCapacity);
						tf_card_free_text.setText(finalSdinfo.freeCapacity);
						((TextView) findViewById(R.id.left_recordtime_text)).setText(result);
						xToast.makeText(
								context,
								context.getResources().getString(R.string.tip_setting_success)).show();
					} else {
						xToast.makeText(
								context,
								context.getResources().getString(R.string.tip_setting_fail)).show();
					}
				}
			});
		}
	}

	/**
	 * Restores defaults for mstar or jieli without checking a result. It then shows a confirmation
	 * dialog whose only button closes this screen, so the restored values are not shown here.
	 */
	class hisiResetDefaultThread extends Thread {
		public void run() {
			if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				LuMstarDataCenter.restoreDefault();
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				LuJieLiDataCenter.shareInstance().resetDefault();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(context)
							.setMessage(
									context.getResources().getString(
											R.string.global_hisi_resetdefault_succeed))
							.setNegativeButton(
									context.getResources().getString(
											R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
			});
		}
	}

	/**
	 * Reads all mstar settings off the UI thread, then applies them in one runOnUiThread block.
	 * Most values are list positions into the Commend tables rather than ids, so each must be a
	 * valid index into its table. SocketService.needIgnoreHeart stays true only while the device
	 * is being queried.
	 */
	class getMstarStatusThread extends Thread {
		@Override
		public void run() {
			SocketService.needIgnoreHeart = true;
			Map<String, String> allMenuValue = LuMstarDataCenter.getAllMenuValue();

			// 获取SD卡容量
			LuSDInfoModel sdinfo = LuMstarDataCenter.readSDInfo();

			String version = LuMstarDataCenter.readDeviceVersionInfo(allMenuValue);

			final int movieCycle = LuMstarDataCenter.getCycleRecordLevel(allMenuValue);
			final int gsensor = LuMstarDataCenter.getGSensorLevel(allMenuValue);
			final int poweroff = LuMstarDataCenter.getAutoPoweroffLevel(allMenuValue);
			final int moviesize = LuMstarDataCenter.getMovieSize();
			final int photosize = LuMstarDataCenter.getPhotoSize(allMenuValue);
			final boolean bAudio = LuMstarDataCenter.getMicroPhoneState(allMenuValue);
			final boolean bTimestamp = LuMstarDataCenter.getTimeStampState();
			int soundLevel = LuMstarDataCenter.getSoundLevel();
			boolean parkingMode = LuMstarDataCenter.getParkingMode();
			boolean soundIndicator = LuMstarDataCenter.getSoundIndicator();
			boolean gsensorPower = LuMstarDataCenter.getGsensorPower();
			boolean motionPower = LuMstarDataCenter.getMotionPower();

			int soundLanguage = LuMstarDataCenter.getSoundLanguage();
			int parkingDuration = LuMstarDataCenter.getParkingDuration();

			// Remaining duration in seconds, converted with the same hour/minute split as the
			// jieli path; 7200 gives "02:00:00".
			leftRecordTime = LuMstarDataCenter.getFreeVideoDuration();

			long second = leftRecordTime % 60;
			long min = leftRecordTime / 60;
			long hour = 0;
			if (min >= 60) {
				hour = min / 60;
				min = min % 60;
			}
			String result = String.format("%02d:%02d:%02d", hour, min, second);

			SocketService.needIgnoreHeart = false;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// initChecked stays true while all switches are set from device values, so
					// none of these changes is sent back. The parking sub-rows are updated after
					// the flag is cleared, since that only changes visibility.
					initChecked = true;

					luxiang_fenbianlv_text.setText(Commend.recordResolutiondatalist.get(moviesize).getNameDescription());
					paizhao_fenbianlv_text.setText(Commend.photoResolutiondataList.get(photosize).getName());
					xunhuanluying_text.setText(Commend.cycleRecord.get(movieCycle).getName());
					shuiying_CheckSwith.setChecked(bTimestamp);
					yinping_CheckSwith.setChecked(bAudio);

					if (autopoweroff_layout.getVisibility() == View.VISIBLE) {
						autopoweroff_text.setText(Commend.autoPowerOff.get(poweroff).getName());
					}
					Gsensor_text.setText(Commend.HS_Gsensor.get(gsensor).getName());
					versionid_des_text.setText(version);

					// sd
					tf_card_total_text.setText(sdinfo.totalCapacity);
					tf_card_free_text.setText(sdinfo.freeCapacity);

					((TextView) findViewById(R.id.left_recordtime_text)).setText(result);

					sound_level_text.setText(Commend.soundLevelArr.get(soundLevel).getNameDescription());
					sound_language_text.setText(Commend.soundLanguageArr.get(soundLanguage).getNameDescription());
					parking_duration_text.setText(Commend.parkingDurationArr.get(parkingDuration).getNameDescription());
					parking_mode_CheckSwith.setChecked(parkingMode);
					sound_indicator_CheckSwith.setChecked(soundIndicator);
					motion_power_CheckSwith.setChecked(motionPower);
					gsensor_power_CheckSwith.setChecked(gsensorPower);
					initChecked = false;
					updateParkingModeLayout(parkingMode);
				}
			});
		}
	}

	/**
	 * Shows the five parking sub-rows only when parking mode is on and the model is 2. On every
	 * other model they are hidden whatever parkingMode says.
	 */
	void updateParkingModeLayout(boolean parkingMode) {
		parkingMode = Utils.g_deviceModel == 2 ? parkingMode : false;

		sound_indicator_layout.setVisibility(parkingMode ? View.VISIBLE : View.GONE);
		sound_language_layout.setVisibility(parkingMode ? View.VISIBLE : View.GONE);
		motion_power_layout.setVisibility(parkingMode ? View.VISIBLE : View.GONE);
		gsensor_power_layout.setVisibility(parkingMode ? View.VISIBLE : View.GONE);
		parking_duration_layout.setVisibility(parkingMode ? View.VISIBLE : View.GONE);
	}
}
