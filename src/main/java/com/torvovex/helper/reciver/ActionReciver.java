/*
 * Handles the app's own broadcast actions. It first collapses the status bar, then dispatches on
 * the action string to open screens, request accessibility or overlay permission, refresh or
 * cancel the notification, or switch the floating view. Its choices depend on flags in
 * ConfigPrefs. The receiver also writes several of those flags, so the next broadcast with the
 * same action can take a different branch. Several branches end by sending a UI refresh broadcast
 * so other components can re-read those flags.
 */
package com.torvovex.helper.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.common.cliplib.util.TipViewController;
import com.britevio.helper.R;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.FloatPermissionUtil;
import com.torvovex.helper.utils.VivoHelper;
import com.torvovex.helper.utils.HelperConstants;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.XposedUtil;

import java.lang.reflect.Method;
import java.util.Map;

public class ActionReciver extends BroadcastReceiver {
    NotificationHelper notifyHelper;
    /**
     * The checks are ANDed left to right; XposedUtil.isSupport returns false, so this returns
     * false without consulting the other two.
     */
    public boolean isXposedReady() {
        return XposedUtil.isSupport() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
    }



    /**
     * True from API 24 upward, because the test is strictly greater than M (23).
     */
    private boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Pushes the enable and auto-open flags to ConfigUtil for this package; the callback ignores
     * the returned map.
     */
    private void updateXposedConfig(final Context context, final boolean isXposedEnable, boolean autoOpen) {
        ConfigUtil.update(context, context.getPackageName(), isXposedEnable, autoOpen, new InterfaceReceiver() {

            @Override
            protected void onCallBackConfig(Map<String, Boolean> map) {
            }
        });
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Runs for every action, including unrecognised ones; collapseStatusBar swallows its own
        // failures, so dispatch still proceeds.
        collapseStatusBar(context);
        if (HelperConstants.ACTION_ACCESS_OPEN.equals(action)) {
            boolean isFirstXposedOpen = ConfigPrefs.getBoolean("xposed_first", false);
            boolean isMainAutoOpen = ConfigPrefs.getBoolean("is_main_auto_open", false);
            boolean serviceEnable = AccessibilityUtils.isAccessibilityServiceEnabled(context);
            // Priority order: is_main_auto_open wins, then xposed_first, then plain accessibility
            // handling; both flags default to false.
            if (isMainAutoOpen) {
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if (isFirstXposedOpen) {
                if (isXposedReady()) {
                    ConfigPrefs.putValue("xposed_open", true);
                    // The config is pushed only on API 23 and below.
                    if (!isNougatOrLater()) {
                        updateXposedConfig(context, true, ConfigPrefs.getBoolean("auto_open", true));                    }
                } else {
                    // Clearing xposed_first makes later ACCESS_OPEN broadcasts go straight to the
                    // accessibility path.
                    ConfigPrefs.putValue("xposed_first", false);
                    if (!serviceEnable) {
                        guideAccessibility(context);
                    } else {
                        ConfigPrefs.putValue("access_open", true);
                    }
                }
            } else {
                // Same handling as the Xposed fallback: guide to settings when the service is off,
                // otherwise only mark access_open.
                if (!serviceEnable) {
                    guideAccessibility(context);
                } else {
                    ConfigPrefs.putValue("access_open", true);
                }
            }
            // Sent on every ACCESS_OPEN path, including the one that starts an activity.
            sendRefreshBroadcast(context);
        } else if (HelperConstants.ACTION_CLIP_OPEN.equals(action)) {
            // copy_open defaults to true. When it is set, MainActivity is shown; when it is false,
            // it is flipped back to true instead, so a second broadcast opens the activity.
            if (ConfigPrefs.getBoolean("copy_open", true)) {
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else {
                ConfigPrefs.putValue("copy_open", true);
            }
            // notify_open defaults to true here and at the other refresh sites, so the
            // notification refreshes unless it was explicitly turned off.
            if (ConfigPrefs.getBoolean("notify_open", true)) {
                NotificationHelper
                        .getInstance(context)
                        .refresh();
            }
            sendRefreshBroadcast(context);
        } else if (HelperConstants.ACTION_FLOAT_OPEN.equals(action)) {
            // The permission request is tried only while overlays are denied and no earlier
            // attempt has recorded float_open_fail; otherwise control goes to
            // OpenPermissionActivity.
            if (!canDrawFloat(context) && !ConfigPrefs.getBoolean("float_open_fail", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Opens the overlay-permission screen for this package; NEW_TASK is needed
                        // because a receiver context has no activity task.
                        Intent permit = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        permit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(permit);
                        // Posted on the main looper with a 2000 ms delay; the refresh runs whether
                        // or not the user granted the permission.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ConfigPrefs.getBoolean("notify_open", true)) {
                                    NotificationHelper
                                            .getInstance(context)
                                            .refresh();
                                }
                            }
                        }, 2000);
                    } catch (Throwable t) {
                        // Recording the failure sends the next FLOAT_OPEN to
                        // OpenPermissionActivity instead of retrying the settings screen.
                        ConfigPrefs.putValue("float_open_fail", true);
                        Toast.makeText(context.getApplicationContext(), R.string.open_setting_failed_diy, Toast.LENGTH_LONG).show();
                        sendRefreshBroadcast(context);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (!AppUtils.hasOverlayPermission(context)) {
                        ConfigPrefs.putValue("float_open_fail", true);
                        Toast.makeText(context.getApplicationContext(), R.string.open_setting_failed_diy, Toast.LENGTH_LONG).show();
                        sendRefreshBroadcast(context);
                    }
                } else {
                    ConfigPrefs.putValue("float_open_fail", true);
                    Toast.makeText(context.getApplicationContext(), "请到系统设置应用中允许开启悬浮窗权限！", Toast.LENGTH_LONG).show();
                    sendRefreshBroadcast(context);
                }
            } else {
                // Reached when overlays are already allowed, after a recorded failure, or below
                // API 18, where canDrawFloat always returns true.
                Intent i = new Intent(context, OpenPermissionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        } else if (HelperConstants.ACTION_NOTIFY_RUN.equals(action)) {
            if (ConfigPrefs.getBoolean("notify_open", true)) {
                NotificationHelper
                        .getInstance(context)
                        .refresh();
            }
        } else if (HelperConstants.ACTION_NOTIFY_CANCEL.equals(action)) {
            // Cancels without checking notify_open, unlike the refresh actions.
            NotificationHelper
                    .getInstance(context)
                    .cancel();
        } else if (HelperConstants.ACTION_SHOW_FLOAT_OPEN.equals(action)) {
            TipViewController.getInstance().showHideFloatView();
        } else if (HelperConstants.ACTION_SHOW_FLOAT_CLOSE.equals(action)) {
            TipViewController.getInstance().showTransFloatView();
        }
    }

    /**
     * Opens accessibility settings and shows a toast naming the app, with an extra location phrase
     * when VivoHelper.isMeizu() is true. access_open is set to true whether or not the service
     * ends up enabled, then the notification is refreshed if notify_open is on.
     */
    public void guideAccessibility(Context context) {
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
            AccessibilityUtils.goToAccessibilitySetting(context);
            String tipMeizu = VivoHelper.isMeizu() ? "在「无障碍」中" : "";
            Toast.makeText(context.getApplicationContext(), "请" + tipMeizu + "打开 「" + context.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
        }
        ConfigPrefs.putValue("access_open", true);
        if (ConfigPrefs.getBoolean("notify_open", true)) {
            NotificationHelper
                    .getInstance(context)
                    .refresh();
        }
    }

    /**
     * Sends an implicit broadcast with a fixed action and no extras; it carries no data, so
     * receivers must re-read state themselves.
     */
    private void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.android.action.REFRESH_UI");
        context.sendBroadcast(intent);
    }

    /**
     * Uses reflection on the statusbar system service, calling collapse up to API 16 and
     * collapsePanels after. Any exception, including a null service or a missing method, is
     * printed and swallowed.
     */
    public void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 23 and up asks Settings.canDrawOverlays, API 18 to 22 checks the overlay app op through
     * AppUtils, and older versions report true.
     */
    private boolean canDrawFloat(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = AppUtils.checkAppOp(context, AppUtils.OVERLAY_APP_OP);
        }

        return result;
    }
}
