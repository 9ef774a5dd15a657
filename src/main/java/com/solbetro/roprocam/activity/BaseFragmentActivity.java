package com.solbetro.roprocam.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.solbetro.roprocam.service.SocketService;

/**
 * Base for the screens built from fragments. Like BaseActivity it joins SysApplication's list and
 * tells SocketService the app is in front on resume; subclasses register their own receivers.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		SocketService.isHidden = false;
		super.onResume();
	}
}
