/*
 * Screen for changing the device's Wi-Fi password. The user types the new password twice. The save
 * handler checks the characters, the length and that both entries match, shows a progress dialog
 * and starts a worker thread. The worker sends the password using the path for the current device
 * type (an HTTP request for nvt, a data-center call for jieli or mstar) and posts message 1 for
 * success or 2 for failure. updatePwdHandler handles that message on the main thread: on success
 * it shows a confirmation and then finishes with RESULT_CODE, and on failure it shows a toast.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garretro.campalviper.R;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Xml.ParseXml;

/**
 * 修改设备密码
 * 
 */

public class DeviceSettingPwdActivity extends BaseActivity {

	private EditText newpwd, confirmPwd;

	private String newpwdStr, confirmpwdStr;

	private Button saveBtn;

	/**
	 * A new dialog is built by initDialog on every save, and the handler later reads this field to
	 * dismiss it.
	 */
	ProgressDialog dialog;

	private String oldName;

	private String password;

	private Context context;

	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		setContentView(R.layout.device_setting_devicepwd);
		initTitleBar();

		// Requires the launching intent to carry extras.
		oldName = getIntent().getExtras().getString("devicename");

		newpwd = (EditText) findViewById(R.id.edit_new_password);
		confirmPwd = (EditText) findViewById(R.id.edit_confire_password);
		saveBtn = (Button) findViewById(R.id.saveDevicepwd);

		// Built on the main thread inside onCreate, so messages posted from the worker thread are
		// handled on the UI thread.
		handler = new updatePwdHandler();

		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newpwdStr = newpwd.getText().toString();
				confirmpwdStr = confirmPwd.getText().toString();

				// Only the confirmation text is tested here, but the equality check below makes
				// the new password obey the same rule. An empty entry fails because + needs at
				// least one character.
				Pattern p = Pattern.compile("[a-zA-Z_0-9]+");// 字母，数字，下横线
				Matcher m = p.matcher(confirmpwdStr);
				boolean stringFlag = m.matches();
				if (!stringFlag) {
					xToast.makeText(context, context.getResources().getString(R.string.WiFiPasswordConfig_invalid_password)).show();
					return;
				}

				// Jieli needs exactly 8 characters and the other types need at least 8. For
				// example, "abc_12345" (9 characters) is rejected for jieli and accepted for the
				// others.
				if ("".equals(newpwdStr)
						|| (Utils.g_deviceType == Utils.LuDeviceType_jieli ? newpwdStr.length() != 8 : newpwdStr.length() < 8)) {
					if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
						xToast.makeText(context, context.getResources().getString(R.string.update_password_error3)).show();
					} else {
						xToast.makeText(context, context.getResources().getString(R.string.update_password_error2)).show();
					}
					return;
				}
				if (newpwdStr.equals(confirmpwdStr) == false) {
					xToast.makeText(context, context.getResources().getString(R.string.update_password_error1)).show();
					return;
				}

				password = newpwdStr;

				initDialog();
				dialog.setMessage(context.getResources().getString(R.string.updateing));
				dialog.show();
				// updatePwdThread is itself a Thread, but here it is only used as the Runnable of
				// a new Thread.
				new Thread(new updatePwdThread(password)).start();
			}
		});

		newpwd.setFocusable(true);
		newpwd.setFocusableInTouchMode(true);
		newpwd.requestFocus();
		// 呼出软键盘
		Timer timer = new Timer();
		// Asks for the keyboard once, 300 ms after creation, on the Timer's thread. The Timer then
		// cancels itself.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) newpwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(newpwd, 0);
				timer.cancel();
			}
		}, 300);
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.setting_lable_device_password);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// On KitKat and later the status bar is translucent, so the title bar is moved down by the
		// status bar's height to stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int m_statusbarheight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(m_statusbarheight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {// 设置返回键监听
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Cancelling or dismissing this dialog does not stop the worker thread. Its message still
	 * arrives and is still handled.
	 */
	public void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Assigned in onCreate before any save click can start a worker, so it is set by the time the
	 * worker uses it.
	 */
	updatePwdHandler handler;

	class updatePwdThread extends Thread {
		private String pwd;

		public updatePwdThread(String pwd) {
			this.pwd = pwd;
		}

		@Override
		public void run() {
			// Gives the worker thread its own looper. Results still go to handler, which belongs
			// to the main thread.
			Looper.prepare();

			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				String url = HttpUtils.SetPassword + pwd;
				String xmlString = HttpUtils.submitGetData(url);
				ParseXml psx = new ParseXml();
				// A result of 0 from readStringXmlOut counts as success. Any other value is
				// reported as message 2.
				int result = psx.readStringXmlOut(xmlString);
				LuLog.i("updatePWD", String.valueOf(result));
				Message msg = new Message();
				if (result == 0) {
					HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);// wifi重连
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				LuJieLiDataCenter.shareInstance().setAPPassword(pwd);
				Message msg = new Message();
				msg.what = 1;
				// Jieli always reports success after 200 ms without checking a result; Mstar
				// reports its result after 200 ms. Any other device type sends no message, so the
				// progress dialog stays until the user cancels it.
				handler.sendMessageDelayed(msg, 200);
			} else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
				int result = LuMstarDataCenter.setWiFiPassword(pwd);
				Message msg = new Message();
				// Same success code as nvt: 0 becomes message 1 and anything else becomes message
				// 2.
				msg.what = result == 0 ? 1 : 2;
				handler.sendMessageDelayed(msg, 200);
			}
		}
	}

	/**
	 * Passed to setResult so the calling screen can tell that the password was changed.
	 */
	final int RESULT_CODE = 10439581;

	class updatePwdHandler extends Handler {

		public updatePwdHandler() {
		}

		public updatePwdHandler(Looper looper) {
			super(looper);
		}

		/**
		 * what 1 means the password was changed and what 2 means it failed. Any other value is
		 * ignored.
		 */
		public void handleMessage(Message msg) {

			LuLog.d("updatePwdHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				dialog.dismiss();
				new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.pop_modify_pwd))
						.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// setResult and finish run only after the user confirms the alert,
								// from a newly started thread.
								new Thread() {
									@Override
									public void run() {
										Intent intent = new Intent();
										((Activity) context).setResult(RESULT_CODE, intent);
										((Activity) context).finish();
									}
								}.start();
							}
						}).show();

				break;
			case 2:
				xToast.makeText(context, context.getResources().getString(R.string.updatefaild)).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
