/*
 * Wraps runtime permission requests for activities. requestPermissions asks the system at once, or
 * first shows a rationale dialog when any permission needs one. The result arrives in the
 * activity's onRequestPermissionsResult and is sorted by dispatchPermissionsResult into one of the
 * three PermissionCallbacks methods. showSettingsDialogIfNeeded offers the app's settings screen
 * once a permission can no longer be requested.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    public interface PermissionCallbacks {
        void onPermissionDenied(int requestCode, List<String> perms);

        void onAllPermissionsGranted();

        // some of perms were denied for good (the system no longer asks)
        void onPermissionRationaleDenied(int requestCode, List<String> perms);
    }

    /**
     * Every listed permission must be granted; with no permissions at all it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, CharSequence rationale, final int requestCode, final String... perms) {
        // An OR across all perms: one permission needing a rationale is enough to show the dialog
        // before asking for all of them.
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // The dialog cannot be dismissed without a button; cancel only reports a denial, and only
        // when the activity implements PermissionCallbacks, otherwise nothing further happens.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) activity).onPermissionDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    public static void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        List<String> denied = new ArrayList<>();
        // Walks permissions and grantResults in parallel; any result other than PERMISSION_GRANTED
        // counts as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array, which the system hands back when a request is interrupted,
        // is not treated as granted: it falls through to onPermissionDenied with an empty list,
        // because isDeniedForGood is false for no permissions.
        if (denied.isEmpty() && permissions.length > 0) {
            callbacks.onAllPermissionsGranted();
        } else if (callbacks instanceof Activity && isDeniedForGood((Activity) callbacks, denied)) {
            callbacks.onPermissionRationaleDenied(requestCode, denied);
        } else {
            callbacks.onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * Shows a dialog leading to the app's settings when one of perms was denied for good.
     */
    public static boolean showSettingsDialogIfNeeded(final Activity activity, String message, int positiveRes, int negativeRes,
                                                     DialogInterface.OnClickListener negativeListener, List<String> perms) {
        // Returns false and shows nothing when every permission in perms can still be asked for
        // again.
        if (!isDeniedForGood(activity, perms)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from the activity itself, so no new-task flag is needed.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(negativeRes, negativeListener)
                .show();
        return true;
    }

    /**
     * shouldShowRequestPermissionRationale is also false for a permission never requested, so a
     * true result means denied for good only when called after a denial, as
     * dispatchPermissionsResult does.
     */
    private static boolean isDeniedForGood(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
