/*
 * Both public methods open this app's system details screen from the same intent and turn any
 * launch exception into false; the second goes through startActivityForResult, so the activity's
 * onActivityResult receives requestCode when the user returns.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * API 18 to 22: there is no overlay permission screen, so the app's details screen is opened.
 */
public class FloatPermissionUtil {

    public static boolean openOverlayPermissionLegacy(Context context) {
        try {
            context.startActivity(detailsIntent(context));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * context only supplies the package name for the URI; the screen is started from activity.
     */
    public static boolean requestOverlayPermissionLegacy(Context context, Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(detailsIntent(context), requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Intent detailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }
}
