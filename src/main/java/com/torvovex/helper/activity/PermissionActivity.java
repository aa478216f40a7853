/*
 * Base activity that runs runtime permission requests and reports the outcome to a single
 * PermissionCallback. requestPermissions calls onGranted at once when every permission is already
 * held; otherwise it asks through PermissionHelper with a rationale text. Framework results come
 * back through onRequestPermissionsResult into the PermissionHelper.PermissionCallbacks methods,
 * which forward to the stored callback. Only the latest callback is kept, so requests that overlap
 * report to the last one.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;

import com.britevio.helper.R;
import com.torvovex.helper.utils.PermissionHelper;

import java.util.List;

public class PermissionActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks {
    /**
     * A single request code is shared by every request; it is protected so subclasses can match
     * it.
     */
    protected static final int REQUEST_CODE_PERMISSION = 123;

    private PermissionCallback permissionCallback;
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * tipInfoId is a string resource shown as the rationale, wrapped in black-font HTML. The
     * callback may be null, in which case the outcome is not reported.
     */
    public void requestPermissions(PermissionCallback permissionCallback, int tipInfoId, String... permissions) {
        this.permissionCallback = permissionCallback;
        if (PermissionHelper.hasPermissions(this, permissions)) { //已经拥有所需权限
            if (this.permissionCallback != null) {
                this.permissionCallback.onGranted();
            }
        } else { //请求获取权限permissions
            Spanned spanString = Html.fromHtml("<font color=\"#000000\">" + getString(tipInfoId) + "</font>");
            PermissionHelper.requestPermissions(this, spanString, REQUEST_CODE_PERMISSION, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the framework result to PermissionHelper, which then calls one of the methods
        // below.
        PermissionHelper.dispatchPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        if (permissionCallback != null) {
            permissionCallback.onDenied();
        }
    }

    @Override
    public void onAllPermissionsGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    @Override
    public void onPermissionRationaleDenied(int requestCode, List<String> perms) {
        // When the helper does not show a settings dialog (it returns false), the denial is
        // reported at once. When the dialog is shown, onDenied is not called here.
        if (!PermissionHelper.showSettingsDialogIfNeeded(this, getString(R.string.perm_tip), R.string.setting, R.string.cancel,
                null, perms)) {
            if (permissionCallback != null) {
                permissionCallback.onDenied();
            }
        }
    }
}
