/*
 * Robolectric tests for FunctionSettingActivity, reached by clicking the setting entry on
 * MainActivity. open starts MainActivity through FunctionTabTest.startMain, checks the started
 * intent and builds the screen from that intent. It only runs create, so each test drives the rest
 * of the lifecycle through controller. tap clicks a row and idles the main looper, and checked
 * reads a SwitchCompat. The tests cover the switch rows and their ConfigPrefs keys, the confirm
 * dialog shown when a switch is turned off, and the notification and overlay rows that send the
 * user to system settings. They also cover the keys derived on pause, the checking state shown
 * before start, and the dialog going away when the screen is recreated.
 */
package com.torvovex.helper;

import static com.torvovex.helper.FunctionTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.view.SimpleDialog;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can step the screen through start, resume, pause and recreate. After recreate,
     * only controller.get() returns the new instance.
     */
    private ActivityController<FunctionSettingActivity> controller;
    private FunctionSettingActivity screen;

    private void open() {
        MainActivity main = FunctionTabTest.startMain();
        main.findViewById(R.id.function_setting_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FunctionSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Only create runs here. screenWaitsForConfigUtilAnswer depends on reading the views
        // before start.
        controller = Robolectric.buildActivity(FunctionSettingActivity.class, intent).create();
        screen = controller.get();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idling runs work posted by the click, such as showing the confirm dialog, before the
        // caller checks it.
        idle();
    }

    private boolean checked(int id) {
        return ((SwitchCompat) screen.findViewById(id)).isChecked();
    }

    private void setNotifications(int mode) {
        // Sets the app-op mode for op 11 for this app's uid and package. The notify row's outcome
        // in the first test changes with this mode.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(11, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void switchesAreStoredAndTurningOffIsConfirmed() {
        open();
        controller.start().resume().visible();
        idle();
        // Once the screen has resumed and the looper is idle, the xposed row is expected to be
        // gone.
        assertEquals(View.GONE, screen.findViewById(R.id.funsetting_xposed_click_rl).getVisibility());

        // Each pair is the row to tap and the switch inside it, and rows[i] goes with keys[i].
        int[][] rows = {{R.id.funsetting_manual_clicl_rl, R.id.funsetting_manual_clicl_switch},
                {R.id.funsetting_auto_click_rl, R.id.funsetting_auto_click_switch}};
        String[] keys = {"copy_auto_open", "auto_open"};
        for (int i = 0; i < rows.length; i++) {
            // Each row starts on and goes through three taps. The first tap asks to confirm
            // turning off, and the positive button keeps the switch on. The second tap's negative
            // button turns it off and writes false. The third tap turns it back on with no dialog,
            // since only turning off is confirmed.
            tap(rows[i][0]);
            SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
            assertEquals("关闭意味着您需要手动领券，是否需要继续关闭？", dialog.getMessageView().getText().toString());
            dialog.findViewById(R.id.simple_dialog_positive).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // The default passed to getBoolean is the opposite of the expected value whenever the
            // key must really have been written, so a missing key fails. Here the default true
            // lets the key still be absent.
            assertTrue(checked(rows[i][1]) && ConfigPrefs.getBoolean(keys[i], true));
            tap(rows[i][0]);
            ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_negative).performClick();
            idle();
            assertFalse(checked(rows[i][1]) || ConfigPrefs.getBoolean(keys[i], true));
            tap(rows[i][0]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(checked(rows[i][1]) && ConfigPrefs.getBoolean(keys[i], false));
        }

        // The running row turns off straight away, with no dialog.
        tap(R.id.funsetting_runing_click_rl);
        assertFalse(checked(R.id.funsetting_runing_click_switch) || ConfigPrefs.getBoolean("show_running_open", true));

        // The notify switch starts on. The first tap turns it off and writes notify_open false.
        assertTrue(checked(R.id.funsetting_notify_click_switch));
        tap(R.id.funsetting_notify_click_rl);
        assertFalse(checked(R.id.funsetting_notify_click_switch) || ConfigPrefs.getBoolean("notify_open", true));
        // With the op ignored, trying to turn notifications back on must show a toast and open the
        // app notification settings for a result. The package is passed in the app_package extra.
        setNotifications(AppOpsManager.MODE_IGNORED);
        tap(R.id.funsetting_notify_click_rl);
        assertEquals("请打开通知栏权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", settings.intent.getComponent().getClassName());
        assertEquals(app.getPackageName(), settings.intent.getStringExtra("app_package"));
        // The mode is set to allowed before the result arrives, and the screen is expected to turn
        // the switch on and write notify_open true when it gets RESULT_OK.
        setNotifications(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(checked(R.id.funsetting_notify_click_switch) && ConfigPrefs.getBoolean("notify_open", false));

        // The float switch starts off while overlay permission is at its default. Tapping it opens
        // the overlay permission screen for this package.
        assertFalse(checked(R.id.funsetting_float_click_switch));
        tap(R.id.funsetting_float_click_rl);
        Intent overlay = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Granting permission and then pausing and resuming is expected to turn the switch on and
        // write show_float_open true. A further tap turns it off again.
        controller.pause().resume();
        assertTrue(checked(R.id.funsetting_float_click_switch) && ConfigPrefs.getBoolean("show_float_open", false));
        tap(R.id.funsetting_float_click_rl);
        assertFalse(checked(R.id.funsetting_float_click_switch) || ConfigPrefs.getBoolean("show_float_open", true));
    }

    @Test
    public void pauseDerivesXposedAndAccessOpen() {
        open();
        controller.start().resume();
        // Each pause writes the same two keys: is_main_auto_open true without xposed_first gives
        // access_open true and xposed_open false. Adding xposed_first swaps them, and
        // is_main_auto_open false makes both false.
        ConfigPrefs.putValue("is_main_auto_open", true);
        controller.pause();
        assertTrue(ConfigPrefs.getBoolean("access_open", false));
        assertFalse(ConfigPrefs.getBoolean("xposed_open", true));
        ConfigPrefs.putValue("xposed_first", true);
        controller.resume().pause();
        assertTrue(ConfigPrefs.getBoolean("xposed_open", false));
        assertFalse(ConfigPrefs.getBoolean("access_open", true));
        ConfigPrefs.putValue("is_main_auto_open", false);
        controller.resume().pause();
        assertFalse(ConfigPrefs.getBoolean("xposed_open", true) || ConfigPrefs.getBoolean("access_open", true));
    }

    @Test
    public void screenWaitsForConfigUtilAnswer() {
        open();
        // Before start, the checking indicator is shown, the xposed switch is hidden and the
        // access hint reads the checking text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.xposed_checking).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.funsetting_xposed_click_switch).getVisibility());
        assertEquals("正在检测...", ((TextView) screen.findViewById(R.id.permiss_access_click_hint_tv)).getText().toString());
        controller.start().resume();
        idle();
        // After resume and idle, the indicator, the xposed row and the hint are all gone.
        assertEquals(View.GONE, screen.findViewById(R.id.xposed_checking).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.funsetting_xposed_click_rl).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.permiss_access_click_hint_tv).getVisibility());
        // A switch change followed by a pause must still leave the file named by
        // ConfigUtil.CONFIG_FILE empty.
        tap(R.id.funsetting_auto_click_rl);
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_negative).performClick();
        controller.pause();
        idle();
        assertTrue(app.getSharedPreferences(ConfigUtil.CONFIG_FILE, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void confirmDialogGoesAwayWhenTheScreenTurns() {
        open();
        controller.start().resume().visible();
        tap(R.id.funsetting_auto_click_rl);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Recreating with the confirm dialog open must leave the new instance with no fragments.
        controller.recreate();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
