/*
 * Sends user feedback text and an optional mobile number to a feedback server. This page extends
 * Activity directly, so it gets none of BaseActivity's socket or Home-key handling. Pressing the
 * submit area with non-empty content shows a progress dialog and starts addFeedBackThread. That
 * thread fills the URL placeholders and makes a GET request with a timeout. It then switches to
 * the UI thread to dismiss the dialog and show a toast, closing the page only on success.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garretro.campalviper.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.view.TitleBarView;

import java.net.URLEncoder;

public class DeviceFeedBack extends Activity{
	private TitleBarView titleBar;
	private Activity context;
	private EditText feed_text_content;
	private EditText feed_text_mobile;
	public ProgressDialog dialog;
	/**
	 * The host comes from the "vendor.feedback.address" system property, with a default if it is
	 * not set; XXXX and YYYY are placeholders filled in by addFeedBackThread.
	 */
	private String feedbackUrl = "http://" + System.getProperty("vendor.feedback.address", "feedback.example:8080") + "/DgsServer/project/api/addFeedback?content=XXXX&mobile=YYYY";
	private RelativeLayout subtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉界面标题栏部分
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.device_feedback);

		initTitleBar();
		initDialog();

		feed_text_content = (EditText) this.findViewById(R.id.feed_text_content);
		feed_text_mobile = (EditText) this.findViewById(R.id.feed_text_mobile);

		subtn = (RelativeLayout) this.findViewById(R.id.subtn);
		subtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String content = feed_text_content.getText().toString();
				String mobile = feed_text_mobile.getText().toString();
				// Empty content is ignored with no message, while an empty mobile number is still
				// sent.
				if (!"".equals(content)) {
					dialog.show();

					new Thread(new addFeedBackThread(content, mobile)).start();
				}
			}
		});
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.feedback);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int topPading = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(topPading);
		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button in the title bar acts like the system Back key.
				onBackPressed();
			}
		});
	}

	class addFeedBackThread implements Runnable {

		private String content;
		private String mobile;

		public addFeedBackThread(String content, String mobile) {
			this.content = content;
			this.mobile = mobile;
		}

		@Override
		public void run() {
			content = URLEncoder.encode(content);
			// Values are encoded before substitution so '&' or '=' cannot split the query, for
			// example "a&b" becomes "a%26b". The mobile number goes in first and the content
			// replaces only the first XXXX, so neither value's own XXXX or YYYY is replaced.
			String url = feedbackUrl.replace("YYYY", URLEncoder.encode(mobile)).replaceFirst("XXXX", content);
			String response = HttpUtils.submitGetDataTimeOut(url);
			// A null or empty response counts as failure.
			if (StringUtil.isNotEmpty(response)) {
				try {
					// The parsed result is discarded. Success means only that the body parses as
					// JSON, so any parse exception takes the failure branch.
					JSON.parseObject(response);

					// The dialog and toast must be handled on the UI thread, so each outcome is
					// posted there from the worker thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(DeviceFeedBack.this,
									DeviceFeedBack.this.getResources().getString(R.string.feedback_succeed),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(DeviceFeedBack.this,
									DeviceFeedBack.this.getResources().getString(R.string.feedback_failed),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(DeviceFeedBack.this,
								DeviceFeedBack.this.getResources().getString(R.string.feedback_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	public void initDialog() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back can cancel the dialog but a touch outside cannot; cancelling only hides it and does
		// not stop the request thread.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getResources().getString(R.string.feedback_committing));
	}

	@Override
	protected void onDestroy() {
		// A request still running when the page goes leaves its dialog showing otherwise.
		dialog.dismiss();
		super.onDestroy();
	}
}
