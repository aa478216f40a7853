/*
 * Picks a toast implementation when constructed and forwards every ToastBuilder call to it. The
 * constructor asks AppOpsManager, through reflection, whether the app may post notifications. If
 * it may not, it builds a WindowToast that adds its own view to the window manager; otherwise it
 * builds a platform-backed SystemToast. Either one is placed at the bottom, 120 pixels up. The
 * delegate never changes afterwards, and each setter returns whatever the delegate returns.
 */
package com.torvovex.helper.toast;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotifyToast implements ToastBuilder {

	/**
	 * Names looked up by reflection on AppOpsManager: a method, and a field holding the op code
	 * for posting notifications.
	 */
	private static final String CHECK_OP_METHOD = "checkOpNoThrow";
	private static final String OP_POST_NOTIFICATION_NAME = "OP_POST_NOTIFICATION";
	
	/**
	 * Assigned once by the constructor from setGravity, which both delegates implement by
	 * returning themselves.
	 */
	private ToastBuilder delegate;
	
	public NotifyToast(Context context) {
		// Text is null and duration is -1 here; both can be supplied later through setText and
		// setDuration.
		this(context, null, -1);
	}
	
	// Falls back to a window-based toast when the app may not post notifications.
	NotifyToast(Context context, String text, int duration) {
		if (!areNotificationsEnabled(context)) {
			// makeText already set BOTTOM with zero offsets; this second setGravity lifts the
			// toast 120 pixels.
			delegate = WindowToast.makeText(context, text, duration)
					.setGravity(Gravity.BOTTOM, 0, 120);
		} else {
			delegate = SystemToast.makeText(context, text, duration)
					.setGravity(Gravity.BOTTOM, 0, 120);
		}
	}
	
	public static ToastBuilder createWithText(Context context, String text, int duration) {
		return new NotifyToast(context, text, duration);
	}
	
	public static ToastBuilder createWithResId(Context context, int resId, int duration) {
		// The string is resolved before any toast is built, so an unknown resource id throws here.
		String text = context.getString(resId);
		return new NotifyToast(context, text, duration);
	}

	@Override
	public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
		// Returns the delegate rather than this wrapper, so chained calls go on against the
		// delegate.
		return delegate.setGravity(gravity, xOffset, yOffset);
	}

	@Override
	public ToastBuilder setDuration(long duration) {
		return delegate.setDuration(duration);
	}

	@Override
	public ToastBuilder setView(View view) {
		return delegate.setView(view);
	}

	@Override
	public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
		return delegate.setMargin(horizontalMargin, verticalMargin);
	}
	
	@Override
	public ToastBuilder setText(String text) {
		return delegate.setText(text);
	}

	@Override
	public void show() {
		delegate.show();
	}

	@Override
	public void cancel() {
		delegate.cancel();
	}
	
	@SuppressLint("NewApi")
	public static boolean areNotificationsEnabled(Context context) {
		try {
			AppOpsManager appOps = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			
			Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
			// Looks up checkOpNoThrow(int, int, String) and the op-code field by name; if either
			// lookup fails, the catch blocks below handle it.
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_METHOD,
					new Class[] { Integer.TYPE, Integer.TYPE, String.class });
			Field opPostNotificationField = appOpsClass
					.getDeclaredField(OP_POST_NOTIFICATION_NAME);
			int value = (int) opPostNotificationField.get(Integer.class);
			// Counts as enabled only when the mode equals MODE_ALLOWED; every other mode counts as
			// disabled.
			return ((int) checkOpNoThrowMethod.invoke(appOps, new Object[] {
					value, uid, pkg }) == AppOpsManager.MODE_ALLOWED);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when an Error or an Exception was caught, so any reflection or linkage failure
		// counts as enabled, and NotifyToast then picks SystemToast.
		return true;
	}
}
