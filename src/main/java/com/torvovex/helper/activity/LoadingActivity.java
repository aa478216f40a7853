/*
 * Splash screen that shows a full-screen layout, waits 1200 ms, and then opens either the main
 * screen or the welcome pager. The welcome flag stored for the current version name decides which
 * one opens. The splash then finishes itself, so pressing back never returns to it.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.britevio.helper.R;
import com.torvovex.helper.utils.AppGlobal;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ConfigPrefs;

public class LoadingActivity extends BaseActivity {
	/**
	 * The key includes the app version name, so a flag stored under one version name does not
	 * count for another. The static initializer runs when the class first loads, so AppGlobal's
	 * context must already be available by then.
	 */
	public static final String welcomeKey = "key_welcome"+ AppUtils.getVersionName(AppGlobal.getContext());
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// An unset key reads as false, which sends the user to the welcome pager.
				if(ConfigPrefs.getBoolean(welcomeKey,false)) {// 用过就进主页
					MainActivity.start(LoadingActivity.this);
				}else{ // 没用过到欢迎页
					startActivity(new Intent(LoadingActivity.this, WelcomeV2Activity.class));
				}
				// Finishing right after the launch removes the splash from the back stack.
				finish();
			}
		}, 1200);
	}
}
