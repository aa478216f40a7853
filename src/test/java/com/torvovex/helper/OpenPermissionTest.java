/*
 * Follows the permission screen opened from the main screen's function tab. Each row's button
 * label reflects current state, and tapping the button starts the matching system settings screen.
 * It reuses the FunctionTabTest helpers to start the main screen, set the enabled accessibility
 * services, idle the looper and search for shown text. After overlay, app-op and service state
 * change through shadows, pausing and resuming the controller makes the labels get read again.
 */
package com.torvovex.helper;

import static com.torvovex.helper.FunctionTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.britevio.helper.R;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenPermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OpenPermissionActivity screen;

    /**
     * Reads a row's state from its button label.
     */
    private String state(int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so click-posted work runs, then returns the next started activity, or null when
     * the tap started none.
     */
    private Intent tap(int id) {
        screen.findViewById(id).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rowsShowStateAndOpenTheirSettings() {
        MainActivity main = FunctionTabTest.startMain();
        main.findViewById(R.id.function_permission_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenPermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the exact intent the main screen sent keeps any extras that it carried.
        ActivityController<OpenPermissionActivity> controller = Robolectric.buildActivity(OpenPermissionActivity.class, intent).setup();
        screen = controller.get();
        assertEquals("开启", state(R.id.permiss_float_open_btn));
        assertEquals("已启用", state(R.id.permiss_notify_open_btn));
        assertEquals("开启", state(R.id.permiss_access_open_btn));

        ShadowSettings.setCanDrawOverlays(true);
        // Sets app op 11 to ignored for this app. The assertions after resume expect the
        // notification row to read as not enabled.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(11, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        FunctionTabTest.setServices(FunctionTabTest.OWN_SERVICE);
        // Labels are compared only after the pause and resume cycle, which refreshes them from the
        // new system state.
        controller.pause().resume();
        assertEquals("已启用", state(R.id.permiss_float_open_btn));
        assertEquals("开启", state(R.id.permiss_notify_open_btn));
        assertEquals("已启用", state(R.id.permiss_access_open_btn));

        Intent overlay = tap(R.id.permiss_float_open_btn);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The package: data URI points the overlay settings at this app's own entry.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        Intent notify = tap(R.id.permiss_notify_open_btn);
        // The notification row targets a named settings activity and passes the package in the
        // app_package extra.
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", notify.getComponent().getClassName());
        assertEquals(app.getPackageName(), notify.getStringExtra("app_package"));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, tap(R.id.permiss_access_open_btn).getAction());
        // The accessibility tap also shows a toast in addition to opening settings.
        assertEquals("请打开 「找券助手」 辅助功能（无障碍）服务", ShadowToast.getTextOfLatestToast());

        // While the package manager knows no protection screen, the tap starts no activity and
        // shows an in-window message instead.
        assertNull(tap(R.id.permiss_protect_open_btn));
        assertTrue(FunctionTabTest.shows(screen.getWindow().getDecorView(), "未找到后台保护设置，请到系统设置中手动开启"));
        // Advances five seconds, and the final check expects the message to be gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Once this activity is registered, the protect row resolves to it, starts it and shows a
        // toast.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        assertEquals(autostart, tap(R.id.permiss_protect_open_btn).getComponent());
        assertEquals("为保证找券助手 的正常找券，请在「自启动管理」中允许本应用", ShadowToast.getTextOfLatestToast());
        assertFalse(FunctionTabTest.shows(screen.getWindow().getDecorView(), "未找到后台保护设置，请到系统设置中手动开启"));
    }
}
