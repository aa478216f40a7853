/*
 * Settings screen whose switches turn the helper's features on and off, saving each choice through
 * ConfigPrefs. onCreate builds the toolbar and calls initViews. initViews attaches one listener
 * per switch before initState loads the stored values, so every setChecked that changes a switch
 * runs its listener and writes the value back. Row clicks in clickListener only flip switches,
 * sometimes after a confirm dialog or a permission request. Above API level M the Xposed switch
 * stays hidden until queryXposedConfig gets an answer from ConfigUtil. configReady, set only in
 * applyConfig, decides whether changes are pushed with updateXposedConfig, and onPause folds the
 * stored choices into the xposed_open and access_open flags and pushes them.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.common.cliplib.util.TipViewController;
import com.britevio.helper.R;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.utils.AppLogger;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.toast.NotifyToast;
import com.torvovex.helper.utils.SnackbarUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.view.Dialog;
import com.torvovex.helper.view.DialogShower;
import com.torvovex.helper.view.SimpleDialog;

import java.util.Map;

/**
 * The boolean fields mirror the switches but are also reassigned from prefs, listeners and the
 * remote config, so a field holds the last value seen, not necessarily the stored one.
 */
public class FunctionSettingActivity extends BaseActivity {
   
	private RelativeLayout xposedLayout;
	private SwitchCompat xposedSwitch;
	/**
	 * These keys name pref entries; the first two also name entries in the remote config map once
	 * applyConfig puts the package name and "@" in front of them.
	 */
	public static final String XPOSED_OPEN_KEY="xposed_open";
	public static final String AUTO_OPEN_KEY="auto_open";
	public static final String XPOSED_FIRST_KEY="xposed_first";
	public static final String ACCESS_OPEN_KEY="access_open";
	private boolean xposedFirst=false;
	private boolean autoOpen=true;
	/**
	 * Request code for the notification settings screen; onActivityResult only acts on results
	 * that carry it.
	 */
	private final int notifyRequestCode=122;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_function_setting);
		StatusBarUtils.addStatusBarView(this, (ViewGroup) this.getWindow().getDecorView(), true, R.color.colorPrimary);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		initViews();
	}

	private RelativeLayout manualLayout;
	private SwitchCompat manualSwitch;
	private RelativeLayout autoLayout;
	private SwitchCompat autoSwitch;
	private TextView hintText;
	private ProgressBar checkingProgress;
	/**
	 * True only after applyConfig has accepted a remote config; hideXposedRow and
	 * showXposedNotActive reset it. Until it is true, switch changes above API level M are not
	 * pushed to ConfigUtil.
	 */
	private boolean configReady=false;
	private void initViews(){
		manualLayout=findViewById(R.id.funsetting_manual_clicl_rl);
		manualSwitch=findViewById(R.id.funsetting_manual_clicl_switch);
		autoLayout=findViewById(R.id.funsetting_auto_click_rl);
		autoSwitch=findViewById(R.id.funsetting_auto_click_switch);
		xposedLayout=findViewById(R.id.funsetting_xposed_click_rl);
		xposedSwitch=findViewById(R.id.funsetting_xposed_click_switch);
		hintText = findViewById(R.id.permiss_access_click_hint_tv);
		checkingProgress = findViewById(R.id.xposed_checking);

		notifySwitch=findViewById(R.id.funsetting_notify_click_switch);
		notifyLayout=findViewById(R.id.funsetting_notify_click_rl);
		floatLayout=findViewById(R.id.funsetting_float_click_rl);
		floatSwitch=findViewById(R.id.funsetting_float_click_switch);
		runningLayout=findViewById(R.id.funsetting_runing_click_rl);
		runningSwitch=findViewById(R.id.funsetting_runing_click_switch);

		// Saves the choice and broadcasts a start or cancel for the notification. It also fires
		// when refreshNotifySwitch changes the switch, so when notifications are blocked, false is
		// written back to notify_open.
		notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notifyOpen =isChecked;
				ConfigPrefs.putValue("notify_open",notifyOpen);
				if (notifyOpen){
					sendBroadcast(new Intent("com.britevio.helper.brocast.helper.NOTIFY_RUN"));
				}else {
					sendBroadcast(new Intent("com.britevio.helper.brocast.helper.NOTIFY_CANCEL"));
				}

			}
		});
		// Opening sends SHOW_FLOAT_OPEN only when TipViewController reports no view showing, so no
		// duplicate open is broadcast; closing always broadcasts.
		floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				floatOpen=isChecked;
				ConfigPrefs.putValue("show_float_open",floatOpen);
				if (floatOpen){
					if (!TipViewController.getInstance().isShowView()) {
						sendBroadcast(new Intent("com.britevio.helper.brocast.helper.SHOW_FLOAT_OPEN"));
					}
				}else {
					sendBroadcast(new Intent("com.britevio.helper.brocast.helper.SHOW_FLOAT_CLOSE"));
				}
				// If the overlay permission and the fail flag are both missing, refreshFloatSwitch
				// sets the switch back off, which re-enters this listener with false and stores
				// that.
				refreshNotifySwitch();
			}
		});
		runningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				runningEnabled=isChecked;
				ConfigPrefs.putValue("show_running_open",runningEnabled);
			}
		});

		// refreshManualSwitch re-reads and sets the same value, which does not fire this listener
		// again because setChecked with an unchanged state does not notify.
		manualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				manualOpen=isChecked;
				ConfigPrefs.putValue("copy_auto_open",manualOpen);
				refreshManualSwitch();
			}
		});
		// Turning Xposed priority off while main auto mode and the accessibility service are both
		// on shows a hint. The stored value only reaches xposed_open in onPause.
		xposedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				xposedFirst=isChecked;
				ConfigPrefs.putValue("xposed_first",xposedFirst);
				if (!xposedFirst && ConfigPrefs.getBoolean("is_main_auto_open", false)
						&& AccessibilityUtils.isAccessibilityServiceEnabled(FunctionSettingActivity.this)) {
					SnackbarUtils.showSnackbar(buttonView, getString(R.string.access_first_hit));
				}
			}
		});
		// Above API level M the change reaches ConfigUtil only after a remote config has arrived;
		// otherwise updateXposedConfig is called right away with the current xposedFirst.
		autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoOpen=isChecked;
				ConfigPrefs.putValue("auto_open", autoOpen);
				refreshNotifyService();
				if(!isAndroidAboveMarshmallow()||configReady){
					updateXposedConfig(xposedFirst,autoOpen);
				}
			}
		});
		xposedLayout.setOnClickListener(clickListener);
		autoLayout.setOnClickListener(clickListener);
		manualLayout.setOnClickListener(clickListener);
		notifyLayout.setOnClickListener(clickListener);
		floatLayout.setOnClickListener(clickListener);
		runningLayout.setOnClickListener(clickListener);

		// Runs after every listener is attached, so loading values through setChecked also saves
		// them again and sends the matching broadcasts.
		initState();
	}

	/**
	 * Opens the system per-app notification settings by explicit component, passing the package
	 * and uid extras. Any failure to start it, for example when the component does not exist on
	 * the device, is caught and reported in a snackbar.
	 */
	private void openNotificationSettings(View view) {
		try {
			Intent intent=new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
			intent.putExtra("app_package", getPackageName());
			intent.putExtra("app_uid", getApplicationInfo().uid);
			startActivityForResult(intent, notifyRequestCode);
		} catch (Throwable e) {
			SnackbarUtils.showSnackbar(view,R.string.open_setting_failed_diy);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored; what counts is whether notifications are enabled after returning,
		// in which case notify_open is turned on and the switch and the notification are
		// refreshed.
		if (requestCode ==notifyRequestCode && NotifyToast.areNotificationsEnabled(this)){
				ConfigPrefs.putValue("notify_open",true);
				refreshNotifySwitch();
				refreshNotifyService();
		}
	}

	private SwitchCompat notifySwitch;
	private boolean notifyOpen=true;
	private RelativeLayout notifyLayout;
	private RelativeLayout floatLayout;
	private SwitchCompat floatSwitch;
	private boolean floatOpen=true;
	private boolean runningEnabled;
	private RelativeLayout runningLayout;
	private SwitchCompat runningSwitch;

	/**
	 * Loads the notification, float, running and manual switches first, then auto and Xposed
	 * priority. The Xposed row is hidden when the framework is missing or XposedUtil.isSupport
	 * fails, and a red hint appears when XposedEnable reports the module inactive.
	 */
	private void initState(){
		refreshNotifySwitch();
		refreshManualSwitch();
		autoOpen=ConfigPrefs.getBoolean("auto_open",true);
		xposedFirst=ConfigPrefs.getBoolean("xposed_first",false);
		autoSwitch.setChecked(autoOpen);
		if(!MainAgent.isXposedFrameInstall()||!XposedUtil.isSupport()){
			hideXposedRow();
		}
		xposedSwitch.setChecked(xposedFirst);
		if (!XposedEnable.isEnable()) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
			hintText.setTextColor(Color.RED);
		}

		// Above API level M the switch is replaced by a progress bar and a red checking hint until
		// the queryXposedConfig callback restores it.
		if (isAndroidAboveMarshmallow()) {
			checkingProgress.setVisibility(View.VISIBLE);
			xposedSwitch.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("正在检测...");
			hintText.setTextColor(Color.RED);
			queryXposedConfig();
		}
	}

	public void refreshFloatSwitch() {
		final boolean floatPermissionOk = AppUtils.hasOverlayPermissionOrLegacy(this);
		// Example: stored true with no overlay permission and float_open_fail false gives false.
		// The fail flag alone lets a stored true stand without the permission.
		floatOpen=ConfigPrefs.getBoolean("show_float_open",true) && (floatPermissionOk || ConfigPrefs.getBoolean("float_open_fail",false));
		floatSwitch.setChecked(floatOpen);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return, so permissions granted in system settings show up here.
		refreshNotifyService();
		refreshFloatSwitch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// xposed_open and access_open come from is_main_auto_open and the stored xposed_first.
		// With main auto off, both are false. With it on, exactly one is true: xposed_open when
		// xposed_first is stored true, otherwise access_open. Example: main on and xposed_first
		// false give xposed_open false and access_open true.
		boolean storedXposedFirst=ConfigPrefs.getBoolean("xposed_first",false);
		if(!ConfigPrefs.getBoolean("is_main_auto_open", false)){
			if(storedXposedFirst){
				xposedFirst=true;
			}else{
				xposedFirst=false;
			}
			ConfigPrefs.putValue("xposed_open",false);
			ConfigPrefs.putValue("access_open",false);
		}else {
			if(storedXposedFirst){
				xposedFirst=true;
				ConfigPrefs.putValue("xposed_open",true);
				ConfigPrefs.putValue("access_open",false);
			}else{
				xposedFirst=false;
				ConfigPrefs.putValue("xposed_open",false);
				ConfigPrefs.putValue("access_open",true);
			}
		}
		refreshNotifyService();
		// Pushes the derived xposed_open rather than the switch value, under the same API and
		// configReady gate as the auto switch.
		if(!isAndroidAboveMarshmallow()||configReady){
			updateXposedConfig(ConfigPrefs.getBoolean("xposed_open",false),autoOpen);
		}
	}

	public void refreshNotifySwitch(){
		boolean isNotifyEnable = NotifyToast.areNotificationsEnabled(this);
		// Combines the stored choice with the system permission, so with notifications blocked the
		// switch shows off whatever is stored.
		notifyOpen = ConfigPrefs.getBoolean("notify_open",true) && isNotifyEnable;
		if (notifyOpen){
				// Broadcast each time the computed state is on, even if the switch was already on,
				// because an unchanged setChecked never reaches the listener.
				sendBroadcast(new Intent("com.britevio.helper.brocast.helper.NOTIFY_RUN"));
		}
		notifySwitch.setChecked(notifyOpen);

		refreshFloatSwitch();
		// Running defaults to true when nothing is stored.
		runningEnabled = ConfigPrefs.getBoolean("show_running_open", true);
		runningSwitch.setChecked(runningEnabled);
	}

	public void refreshManualSwitch(){
		manualOpen=ConfigPrefs.getBoolean("copy_auto_open",true);
		manualSwitch.setChecked(manualOpen);
		if (manualOpen){

		}
	}
	
	public void refreshNotifyService(){
		if(autoOpen||xposedFirst||!readyFlag){
		}
		if (ConfigPrefs.getBoolean("notify_open",true)){
			// Rebuilds the notification through NotificationHelper only while notify_open is
			// stored true, which is the default.
			NotificationHelper.getInstance(this).refresh();
		}
	}
    private boolean manualOpen=true;
    private boolean readyFlag=true;
    
    /**
     * Rows never write prefs themselves; they change switches and let the switch listeners save
     * and broadcast.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.funsetting_xposed_click_rl:
					// With priority on, a tap turns it off. With it off, turning it on needs a
					// received remote config, or at API level M and below an active Xposed module.
					// Otherwise a snackbar says whether the framework is missing or the module is
					// inactive.
					if (xposedFirst) {
						xposedSwitch.setChecked(xposedFirst ? false : true);
					}else {
						if (configReady || (!isAndroidAboveMarshmallow() && XposedEnable.isEnable())) {
							xposedSwitch.setChecked(!xposedSwitch.isChecked());
						} else if(!MainAgent.isXposedFrameInstall()) {
							SnackbarUtils.showSnackbar(v, getString(R.string.xposed_not_frame_hit));
						} else {
							SnackbarUtils.showSnackbar(v, String.format(getString(R.string.xposed_not_active_hit),
									getString(R.string.app_name)));
						}
					}
					break;
				case R.id.funsetting_auto_click_rl:
					// Turning auto or manual off asks first through showRevertConfirm; turning
					// either one on flips it directly.
					if (autoOpen) {
						showRevertConfirm("关闭意味着您需要手动领券，是否需要继续关闭？", autoSwitch);
					} else {
						autoSwitch.setChecked(!autoSwitch.isChecked());
					}
					break;
				case R.id.funsetting_manual_clicl_rl:
					if (manualOpen) {
						showRevertConfirm("关闭意味着您需要手动领券，是否需要继续关闭？", manualSwitch);
					} else {
						manualSwitch.setChecked(!manualSwitch.isChecked());
					}
					break;
				case R.id.funsetting_notify_click_rl:
					// Without notification permission the tap opens the system settings instead;
					// onActivityResult turns the switch on if permission was granted there.
					if(NotifyToast.areNotificationsEnabled(getApplicationContext())){
					notifySwitch.setChecked(!notifySwitch.isChecked());
					}else {
						Toast.makeText(getApplicationContext(), "请打开通知栏权限", Toast.LENGTH_SHORT).show();
						openNotificationSettings(v);
					}
					break;
				case R.id.funsetting_float_click_rl:
					// Without the overlay permission or the fail flag, show_float_open is stored
					// true before the request, so refreshFloatSwitch turns the switch on in
					// onResume once the permission is there. If requestOverlayPermission returns
					// false, refreshNotifySwitch recomputes at once.
					if(AppUtils.hasOverlayPermissionOrLegacy(FunctionSettingActivity.this)
							|| ConfigPrefs.getBoolean("float_open_fail",false)){
						floatSwitch.setChecked(!floatSwitch.isChecked());
					}else {
						ConfigPrefs.putValue("show_float_open", true);
						if (!AppUtils.requestOverlayPermission(v)) {
							refreshNotifySwitch();
						}
					}
					break;
				case R.id.funsetting_runing_click_rl:
					runningSwitch.setChecked(!runningSwitch.isChecked());
					break;
			}
		}
	};


	/**
	 * The positive button is labelled cancel and only dismisses; the negative button confirms. The
	 * dialog is shown through the fragment manager with no tag.
	 */
	private void showRevertConfirm(String msg, final SwitchCompat switchCompat){
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			protected void onBuildDone(Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				super.onBuildDone(dialog);
			}

			@Override
			public void onNegativeActionClicked(DialogShower dialogShower) {
				// the user confirmed, so flip the switch
				switchCompat.setChecked(!switchCompat.isChecked());
				super.onNegativeActionClicked(dialogShower);
			}
		};
		builder.message(msg).positiveAction("取消").negativeAction("确认");
		DialogShower.newInstance(builder).show(getSupportFragmentManager(), null);
	}

	/**
	 * True only for API levels strictly above M, that is 24 and up; M itself takes the local path.
	 */
	private boolean isAndroidAboveMarshmallow() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

			return true;
		}
		return false;
	}
	
	/**
	 * Asks ConfigUtil for the remote config asynchronously. The callback always hides the progress
	 * bar and restores the switch, then applies the map. On null it hides the row when the
	 * framework is missing and otherwise shows the not-active hint.
	 */
	private void queryXposedConfig(){
		 ConfigUtil.getConfig(this, new InterfaceReceiver() {

			@Override
			protected void onCallBackConfig(Map<String, Boolean> config) {
				checkingProgress.setVisibility(View.GONE);
				xposedSwitch.setVisibility(View.VISIBLE);
				if(config!=null){
					AppLogger.log("get configs : "+config.toString());
					applyConfig(config);
				}else{
					AppLogger.log("get configs : null");
					if(!MainAgent.isXposedFrameInstall()){
						//没安装xposed，隐藏入口
						AppLogger.log("get configs : xposed not install");
						hideXposedRow();
					}else if(!XposedEnable.isEnable()){
						AppLogger.log("get configs : xposed not active");
						showXposedNotActive();
					}else{
						AppLogger.log("get configs null but xposed hold package");
						showXposedNotActive();
					}
				}
			}
		});
	}
	
	/**
	 * Sends the package name and both flags; the reply is only handled above API level M, where a
	 * map is applied and null is treated as in queryXposedConfig.
	 */
	private void updateXposedConfig( boolean xposedOpen,  boolean autoOpen){
		 ConfigUtil.update(this, getPackageName(), xposedOpen, autoOpen, new InterfaceReceiver() {

			@Override
			protected void onCallBackConfig(Map<String, Boolean> config) {
				if(isAndroidAboveMarshmallow()){
					if(config!=null){
						AppLogger.log("update configs : "+config.toString());
						applyConfig(config);
					}else{
						AppLogger.log("update configs : null");
						if(!MainAgent.isXposedFrameInstall()){
							//没安装xposed，隐藏入口
							AppLogger.log("update configs : xposed not install");
							hideXposedRow();
						}else if(!XposedEnable.isEnable()){
							AppLogger.log("update configs : xposed not active");
							showXposedNotActive();
						}else{
							AppLogger.log("update configs null but xposed hold package");
							showXposedNotActive();
						}
					}
				
				}
			}
		});
	}
	
	/**
	 * Keys are the package name, "@", then the constant, so package p gives p@xposed_open; absent
	 * keys keep the current field values. configReady is set before setChecked, so a changed auto
	 * switch pushes immediately.
	 */
	private void applyConfig(Map<String, Boolean> config){
		String xposedOpenKey=getPackageName()+"@"+XPOSED_OPEN_KEY;
		String autoOpenKey=getPackageName()+"@"+AUTO_OPEN_KEY;
		if(config!=null&&config.keySet().contains(xposedOpenKey))
		xposedFirst=config.get(xposedOpenKey);
		if(config!=null&&config.keySet().contains(autoOpenKey))
		autoOpen=config.get(autoOpenKey);
		configReady=true;
		xposedSwitch.setChecked(xposedFirst);
		autoSwitch.setChecked(autoOpen);
		hintText.setVisibility(View.GONE);
	}
	
	/**
	 * Clears configReady and xposedFirst and saves xposed_first as false, so onPause derives
	 * xposed_open false. It also hides the row and its divider.
	 */
	private void hideXposedRow(){
		configReady=false;
		xposedFirst=false;
		xposedLayout.setVisibility(View.GONE);
		findViewById(R.id.funsetting_xposed_click_drivider).setVisibility(View.GONE);
		ConfigPrefs.putValue("xposed_first",false);
		hintText.setVisibility(View.GONE);
	}
	
	/**
	 * Same reset as hideXposedRow, but the row stays visible and the red not-active hint is shown.
	 */
	private void showXposedNotActive(){
		configReady=false;
		xposedFirst=false;
		ConfigPrefs.putValue("xposed_first",false);
		hintText.setVisibility(View.VISIBLE);
		hintText.setText(String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
		hintText.setTextColor(Color.RED);
	}
	

}
