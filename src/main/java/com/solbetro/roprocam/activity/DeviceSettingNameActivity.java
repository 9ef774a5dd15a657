/*
 * Edits the device name, sends it to the camera on a worker thread and returns a result code on
 * success. onCreate fills the text field from the "devicename" extra, selects the text and shows
 * the keyboard after a short delay. Saving checks the name against a letters, digits and
 * underscore pattern, asks for confirmation, then shows a spinner and starts updateNameThread.
 * That thread posts message 1 or 2 to updateNameHandler, created on the main thread. The handler
 * dismisses the spinner and, on success, shows an alert whose confirm button sets RESULT_CODE as
 * the result and finishes.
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
import android.text.Selection;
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

public class DeviceSettingNameActivity extends BaseActivity {

	private EditText nameText;
	private Button saveBtn;
	ProgressDialog dialog;
	/**
	 * Result code handed to setResult when the user confirms the success alert.
	 */
	final int RESULT_CODE = 10439581;
	private String oldName;
	/**
	 * Name read from the field on the latest save click; the confirm button passes it to
	 * updateNameThread.
	 */
	private String newname;
	/**
	 * Created in onCreate on the main thread, so worker messages are handled on the UI thread.
	 */
	updateNameHandler handler;
	private TitleBarView titleBar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		setContentView(R.layout.device_setting_devicename);
		initTitleBar();
		handler = new updateNameHandler();
		nameText = (EditText) findViewById(R.id.edit_name);
		saveBtn = (Button) findViewById(R.id.saveDeviceName);

		Bundle bundle = getIntent().getExtras();
		oldName = bundle.getString("devicename");
		nameText.setText(oldName);
		// Selecting the whole old name lets typing replace it in one go.
		Selection.selectAll(nameText.getText());
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				newname = nameText.getText().toString();
				// One or more ASCII letters, digits or underscores. matches() needs the whole
				// string to fit, so an empty name, a space or any other character brings the
				// invalid-name toast.
				String regex = "[a-zA-Z_0-9]+";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(newname);
				if (!m.matches()) {
					xToast.makeText(DeviceSettingNameActivity.this,context.getResources().getString(R.string.WiFiPasswordConfig_invalid_ssid)).show();						
				}else if (!"".equals(newname)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(	context);
					// The positive button carries the cancel label and does nothing. The negative
					// button carries the confirm label and starts the update.
					builder.setMessage(context.getResources().getString(R.string.pop_modify_name))
							.setPositiveButton(context.getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface di,
												int which) {
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface di, int which) {
											// Each confirm builds a new ProgressDialog, which
											// replaces the one in the field.
											initDialog();	
											dialog.setMessage(context.getResources().getString(R.string.updateing));
											dialog.show();
											new Thread(new updateNameThread(newname)).start();
										}
									}).show();
				} else {
					xToast.makeText(DeviceSettingNameActivity.this, context.getResources().getString(R.string.please_enter_name))
					.show();
				}
			}
		});

		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();
		// The keyboard is shown 300 ms after the focus request. The TimerTask runs on the Timer's
		// own thread, and cancelling the timer after its single run ends that thread.
		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
			public void run() {  
				InputMethodManager inputManager =(InputMethodManager)nameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
				inputManager.showSoftInput(nameText, 0);  
				timer.cancel();
			}  
		}, 300);   
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.setting_lable_device_name);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statuBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statuBarHeight);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
				finish();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	public void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This spinner can be closed with back or its cancel button. Dismissing it does not stop
		// updateNameThread, whose later message still reaches the handler.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface di) {

			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {

			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Sends the new name for the current device type. Types other than nvt and jieli post no
	 * message, so the spinner stays until the user cancels it.
	 */
	class updateNameThread extends Thread {

		private String name;

		public updateNameThread(String name) {
			this.name = name;
		}

		@Override
		public void run() {

			// Gives this worker thread a Looper; loop() is never called, so nothing is dispatched
			// on it.
			Looper.prepare();
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				String message =HttpUtils.submitGetData(HttpUtils.SetSSID+name);
				// A status of 0 is success. The device is then asked to reconnect its WiFi before
				// message 1 is posted.
				int error = new ParseXml().readStringXmlOut(message);
				LuLog.i("updateSSID", String.valueOf(error));
				Message message2 = new Message();  
				if (error == 0) {
					message2.what = 1;
					HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
				}else{
					message2.what = 2;
				}
				handler.sendMessage(message2); 
			}else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
				// This call returns no status here, so success is posted after 200 ms in every
				// case.
				LuJieLiDataCenter.shareInstance().setAPSSID(name);
				Message message2 = new Message();  
				message2.what = 1;
				handler.sendMessageDelayed(message2, 200);
			}

		}

	}

	class updateNameHandler extends Handler {

		public updateNameHandler() {
		}

		public updateNameHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			LuLog.d("updateNameHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			// Message 1 is success and message 2 is failure. Both dismiss the spinner, and only
			// success can lead to a result and finish.
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				// A screen the user has left has no window for the alert.
				if (!isFinishing() && !isDestroyed()) {
					new AlertDialog.Builder(context)
					.setMessage(context.getResources().getString(R.string.pop_modify_name_success))
					.setNegativeButton(context.getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int which) {
									// The intent carries no data; the caller learns of success
									// only from RESULT_CODE.
									Intent intent = new Intent();
									((Activity) context).setResult(RESULT_CODE, intent);
									((Activity) context).finish();
								}
							}).show();
				}
				// This toast appears whether or not the alert could be shown.
				xToast.makeText(DeviceSettingNameActivity.this, context.getResources().getString(R.string.updatesuccess)).show();
				break;
			case 2:
				xToast.makeText(DeviceSettingNameActivity.this, context.getResources().getString(R.string.updatefaild)).show();
				dialog.dismiss();
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}
}
