/*
 * Permission screen with a button for each of overlay, notification, background protection and
 * accessibility; each button opens the matching system settings. onResume recomputes the overlay,
 * notification and accessibility buttons, so returning from settings shows their current state.
 * The protection button keeps the label its layout gives it. bindButtons runs in onCreate, which
 * comes before the first onResume, so the buttons exist when the first refresh reads them.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.britevio.helper.R;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.toast.NotifyToast;
import com.torvovex.helper.utils.ProtectPermission;
import com.torvovex.helper.utils.SnackbarUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.VivoHelper;

import java.util.List;

public class OpenPermissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captures this activity in a field initializer; it is used as the Context throughout.
     */
    private Context context = this;

    /**
     * These fields hold the results of the latest refreshPermissionStates call.
     */
    private boolean floatPermissionGranted;
    private boolean notifyPermissionGranted;
    private boolean accessibilityEnabled;
    private boolean protectOpened;


    private Button floatOpenButton;
    private Button notifyOpenButton;
    private Button protectOpenButton;
    private Button accessOpenButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_permission);
        StatusBarUtils.addStatusBarView(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPermissionStates();
    }

    private void bindButtons() {
        floatOpenButton = findViewById(R.id.permiss_float_open_btn);
        floatOpenButton.setOnClickListener(this);

        notifyOpenButton = findViewById(R.id.permiss_notify_open_btn);
        notifyOpenButton.setOnClickListener(this);

        protectOpenButton = findViewById(R.id.permiss_protect_open_btn);
        protectOpenButton.setOnClickListener(this);

        accessOpenButton = findViewById(R.id.permiss_access_open_btn);
        accessOpenButton.setOnClickListener(this);
    }


    private void refreshPermissionStates() {
        // float
        floatPermissionGranted = AppUtils.hasOverlayPermissionOrLegacy(context);
        // The overlay row also counts as enabled when the stored "float_open_fail" flag is true,
        // even if the permission itself is missing.
        boolean floatEnable = floatPermissionGranted || ConfigPrefs.getBoolean("float_open_fail",false);
        setButtonState(floatOpenButton, floatEnable);
        // notification
        if (ConfigPrefs.getBoolean("notify_open",true))
            NotificationHelper.getInstance(context).refresh();
        notifyPermissionGranted = NotifyToast.areNotificationsEnabled(context.getApplicationContext());
        setButtonState(notifyOpenButton, notifyPermissionGranted);
        // accessibility
        accessibilityEnabled = AccessibilityUtils.isAccessibilityServiceEnabled(this);
        setButtonState(accessOpenButton, accessibilityEnabled);
    }

    /**
     * When enable is true, the button gets the grey "enabled" label and the used background. When
     * it is false, it gets the white "open" label and the action background. The click listener
     * stays attached in both states.
     */
    private void setButtonState(Button btn, boolean enable) {
        if (enable) {
            btn.setText("已启用");
            btn.setTextColor(Color.parseColor("#B8B8B8"));
            btn.setBackgroundResource(R.drawable.already_use);
        } else {
            btn.setText("开启");
            btn.setTextColor(context.getResources().getColor(R.color.white));
            btn.setBackgroundResource(R.drawable.open_permission_bt_bg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.permiss_float_open_btn) {
            // When the request call returns false, the buttons are refreshed at once. When it
            // returns true, the refresh waits for onResume after the user comes back.
            boolean result = AppUtils.requestOverlayPermission(v);
            if (!result) refreshPermissionStates();
        } else if (id == R.id.permiss_notify_open_btn) {
            openNotificationSettings(v);
        } else if (id == R.id.permiss_protect_open_btn) {
            List<ProtectPermission> permissions = ProtectPermission.openSettings(context, context.getString(R.string.app_name) + " 的正常找券");
            // A null or empty result shows a snackbar asking the user to open the settings
            // themselves.
            if (permissions == null || permissions.size() == 0) {
                SnackbarUtils.showSnackbar(v, R.string.pls_go_setting_open_permission);
            }
        } else if (id == R.id.permiss_access_open_btn) {
            AccessibilityUtils.goToAccessibilitySetting(this);
            // Meizu devices get extra wording that names the accessibility section in the toast.
            String tipMeizu = VivoHelper.isMeizu() ? "在「无障碍」中" : "";
            Toast.makeText(getApplicationContext(), "请" + tipMeizu + "打开 「" + getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system per-app notification settings screen by its explicit class name, passing
     * the package name and uid as extras. Any Throwable, such as that screen not existing on the
     * device, shows a failure snackbar instead.
     */
    private void openNotificationSettings(View v) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Throwable t) {
            SnackbarUtils.showSnackbar(v, R.string.open_setting_failed_diy);
        }
    }
}
