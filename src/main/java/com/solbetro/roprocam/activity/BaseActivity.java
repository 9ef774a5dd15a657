/*
 * Base class for pages that must react to the socket service's broadcasts and to Home-key presses.
 * onCreate registers a SocketReceiver for SOCKER_RCV and a HomeWatcherReceiver for the system
 * "close dialogs" broadcast, and adds the page to SysApplication so it can be closed as a group;
 * onDestroy unregisters both receivers. Received strings are parsed into a command number and
 * passed to doAction, which subclasses may override. The lifecycle callbacks keep isShow and
 * SocketService.isHidden current. A short Home press that does not follow a recent-apps press
 * drops a matching device Wi-Fi link and then ends the whole process.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Window;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.xToast;

import x1.Studio.Xml.ParseXml;

public abstract class BaseActivity extends Activity {
	/**
	 * True only between onResume and onPause; doAction checks it so that only the visible page
	 * sends the record-start request.
	 */
	public boolean isShow = false;
	private HomeWatcherReceiver mHomeWatcherReceiver = null;
	/**
	 * Set by a recent-apps reason and cleared by the next home-key reason, so that first Home
	 * press does not quit the app.
	 */
	boolean menuOnClick = false;
	public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	public SocketReceiver receiver;
	public Context bcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉界面标题栏部分
		super.onCreate(savedInstanceState);

		bcontext = this;

		IntentFilter filter = new IntentFilter();

		filter.addAction(SOCKER_RCV);
		receiver = new SocketReceiver();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Not exported, so the socket broadcast is accepted only from senders inside this app.
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}

		// 注册广播接收者
		mHomeWatcherReceiver = new HomeWatcherReceiver();
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The close-dialogs broadcast comes from the system, so this receiver is registered as
			// exported.
			this.registerReceiver(mHomeWatcherReceiver, filter1, Context.RECEIVER_EXPORTED);
		} else {
			this.registerReceiver(mHomeWatcherReceiver, filter1);
		}
		// Puts the page on the list that closeAllActivitys finishes when the Home key quits the
		// app.
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		// 切换到前台
		SocketService.isHidden = false;

		super.onResume();
		isShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		PowerManager mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// isHidden becomes true only if the screen is off when the page stops; stopping with the
		// screen on, such as when another page opens, leaves it false until the next resume clears
		// it anyway.
		if (!mPowerManager.isScreenOn())// 判断是否为锁屏 true 没锁屏 false锁屏
		{
			// 切换到后台
			SocketService.isHidden = true;
		}
	}

	public class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SOCKER_RCV)) {
				Bundle bundle = intent.getExtras();
				// Senders must supply the extras and an "action" string; if either is missing,
				// this line or the next comparison throws.
				String flag = bundle.getString("action");
				if (flag.equals("RcvStr")) {
					String rcvstr = intent.getExtras().getString("content");
					ParseXml pXml = new ParseXml();
					int cmd = pXml.readStringXmlOut(rcvstr);
					// Commands 3 and 6 both mean the device link is gone, so the remembered SSID
					// is cleared before doAction runs.
					if (cmd == 3 || cmd == 6) {
						Utils.connectSSID = "";
					}
					doAction(cmd);
				} else if (flag.equals("HeartBeat")) {
					LuLog.i("BaseAction", "Device disConnect......");
					// A heartbeat broadcast is treated as command 6, so it takes the same path as
					// a disconnect: a toast, then the page closes.
					doAction(6);
				}
			}
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws, so failures here are caught and the
	 * rest of the teardown still runs.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		// 注销广播
		if (mHomeWatcherReceiver != null) {
			try {
				unregisterReceiver(mHomeWatcherReceiver);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 监听home按键HomeWatcherReceiver类
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver {
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
					// 短按Home键
					if (menuOnClick) {
						menuOnClick = false;
					} else {
						LuLog.i("BaseAction", "HOME点击......");
						// 切到手机桌面时断开设备的wifi
						String ssid = WiFiUtil.getConnectedSSID(context);
						if (ssid != null && !"".equals(ssid)) {
							// Drops the first and last character, the surrounding quotes, so a
							// quoted name such as "HDC200A" is compared as HDC200A.
							ssid = ssid.substring(1, ssid.length() - 1);
							if (ssid.startsWith("HDC100") || ssid.startsWith("HDC200") || ssid.startsWith("HDC300")
									|| ssid.startsWith("HDC400")) {
								WiFiUtil.disconnect(context);
							}
						}

						// The exit runs on its own thread so that its 200 ms wait does not block
						// the receiver.
						new Thread(new quiteAppThread()).start();
					}

				}
				// This is a separate check rather than an else branch; a reason can match only one
				// of the two constants.
				if (TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
					// 长按Home键或者activity切换键
					menuOnClick = true;
				}
			}
		}
	}

	/************************************************
	 * 执行具体的动作：如需关闭页面
	 * 
	 * @param cmd
	 *            动作类型
	 ************************************************/

	public void doAction(int cmd) {
		// For 3 or 6 the toast appears only while the app is in the foreground, but the page is
		// finished either way. -32 does nothing, and -33 sends the request only from the visible
		// page.
		if (cmd == 3 || cmd == 6) {
			if (Utils.isAppOnForeground(this)) {
				Utils.connectSSID = "";
				xToast.makeText(this, this.getResources().getString(R.string.disconnect)).show();
			}
			finish();
		} else if (cmd == -32 || cmd == -33) {
				
			if (cmd == -33) {
				if (isShow) {// 防止其他后台设置
					// The HTTP request runs on a new thread so that no network call is made on the
					// UI thread.
					new Thread() {
						public void run() {
							try {
								HttpUtils.submitGetData(HttpUtils.RecordStart);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Waits 200 ms, finishes every page registered with SysApplication, and then kills this
	 * process, so code after killProcess never runs.
	 */
	class quiteAppThread implements Runnable {

		@Override
		public void run() {
			// 休眠200ms
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SysApplication.getInstance().closeAllActivitys();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
