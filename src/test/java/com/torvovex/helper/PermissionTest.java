/*
 * Tests PermissionActivity.requestPermissions with a callback that logs granted or denied into
 * calls. answer delivers a permission result as the system would, by calling Activity's non-public
 * dispatchRequestPermissionsResult reflectively with request code 123. confirm checks the latest
 * alert dialog's message and clicks its positive button. Toggling the shadow package manager's
 * rationale flag steers a denial either toward a re-ask dialog or toward the app settings screen.
 */
package com.torvovex.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String PERM = Manifest.permission.READ_PHONE_STATE;
    private final PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final PermissionActivity.PermissionCallback callback = new PermissionActivity.PermissionCallback() {
        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onDenied() {
            calls.add("denied");
        }
    };

    private void answer(int result) {
        // The result intent carries the names and grant codes in parallel arrays, one entry for
        // the single permission.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 123), ClassParameter.from(Intent.class, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{PERM})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result})));
    }

    private void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void requestPermissionsAsksThenReportsTheAnswer() {
        // The first request asks the system with request code 123 for exactly the one permission.
        activity.requestPermissions(callback, R.string.perm_tip, PERM);
        assertEquals(123, lastRequest().requestCode);
        assertArrayEquals(new String[]{PERM}, lastRequest().requestedPermissions);
        activity.requestPermissions(callback, R.string.perm_tip, PERM);
        answer(PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, true);
        answer(PackageManager.PERMISSION_DENIED);
        // Two requests and two answers produce three callbacks, with the single granted answer
        // logged between two denials.
        assertEquals("[denied, granted, denied]", calls.toString());

        ShadowActivity.PermissionsRequest request = lastRequest();
        activity.requestPermissions(callback, R.string.perm_tip, PERM);
        // After a denial while a rationale may be shown, a new request doesn't ask the system
        // right away. The last system request stays the same object until the dialog is confirmed.
        assertSame(request, lastRequest());
        confirm("缺少必要的权限，请到设置中手动开启");
        assertNotSame(request, lastRequest());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, false);
        answer(PackageManager.PERMISSION_DENIED);
        // A denial with no rationale adds no callback, so the count stays at 3, and confirming the
        // dialog opens app details settings instead.
        assertEquals(3, calls.size());
        shadowOf(activity).clearNextStartedActivities();
        confirm("缺少必要的权限，请到设置中手动开启");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's own package, matching the package of the R class used
        // here.
        assertEquals("package:com.britevio.helper", settings.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(PERM);
        request = lastRequest();
        activity.requestPermissions(callback, R.string.perm_tip, PERM);
        assertSame(request, lastRequest());
        // Once the permission is granted, a request reports granted immediately without a new
        // system request.
        assertEquals("[denied, granted, denied, granted]", calls.toString());
    }
}
