/*
 * Robolectric tests that send the app's broadcast actions and check what they start, store and
 * show. MainActivity is built and the main looper drained, then each broadcast is sent and the
 * looper drained again so the receiver and its UI updates run. send reports the next started
 * activity as its action followed by its component, or an empty string when nothing started, which
 * the tests match by prefix or substring. Before each test, setUp clears ConfigPrefs, sets the
 * welcome key to true and sets copy_open to false, so every test starts from the same stored
 * state.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.HelperConstants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        ConfigPrefs.clear();
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        ConfigPrefs.putValue("copy_open", false);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted, so the views hold their first state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String send(String action) {
        // Forgets earlier starts so only an activity started by this broadcast is returned.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // ComponentName's string includes the class name, which the tests look for with contains.
        return started == null ? "" : started.getAction() + started.getComponent();
    }

    private String state(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int notifications() {
        // Notifications the shadow NotificationManager currently holds as posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void clipAndAccessOpenSwitchOnAndRepaintTab() {
        start();
        assertEquals("未开启", state(R.id.function_manual_state_tv));
        // sent while another tab shows: the 找券 tab repaints when it shows again
        View bar = main.findViewById(R.id.bottom_navigation_bar);
        MainScreenTest.tap(bar, "福利");
        // With copy_open off, the action only turns it on and starts nothing.
        assertEquals("", send(HelperConstants.ACTION_CLIP_OPEN));
        assertTrue(ConfigPrefs.getBoolean("copy_open", false));
        MainScreenTest.tap(bar, "找券");
        assertEquals("已开启", state(R.id.function_manual_state_tv));
        // Sent again while already on, it brings MainActivity forward.
        assertTrue(send(HelperConstants.ACTION_CLIP_OPEN).contains(MainActivity.class.getName()));

        assertEquals("未开启", state(R.id.function_auto_state_tv));
        // With no accessibility service enabled, the action opens the accessibility settings and
        // shows a hint toast.
        assertTrue(send(HelperConstants.ACTION_ACCESS_OPEN).startsWith(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("辅助功能"));
        assertEquals("已开启", state(R.id.function_auto_state_tv));
        assertTrue(send(HelperConstants.ACTION_ACCESS_OPEN).contains(MainActivity.class.getName()));
    }

    @Test
    public void accessOpenWithServiceOnTurnsAutoOnAndLeavesXposedFirst() {
        // Marks the app's accessibility service as enabled in secure settings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.accessib.coupon.lib.Service");
        ConfigPrefs.putValue("xposed_first", true);
        start();
        // With the service on, nothing starts; access_open is set and xposed_first is turned off.
        assertEquals("", send(HelperConstants.ACTION_ACCESS_OPEN));
        assertTrue(ConfigPrefs.getBoolean("access_open", false));
        assertFalse(ConfigPrefs.getBoolean("xposed_first", true));
        assertEquals("已开启", state(R.id.function_auto_state_tv));
    }

    @Test
    public void floatOpenAndNotifyActions() {
        start();
        // Starting MainActivity posts one notification.
        assertEquals(1, notifications());
        send(HelperConstants.ACTION_NOTIFY_CANCEL);
        assertEquals(0, notifications());
        // Without the overlay permission, float-open sends the user to the overlay settings
        // screen.
        assertTrue(send(HelperConstants.ACTION_FLOAT_OPEN).startsWith(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        // Two seconds later the notification cancelled above is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, notifications());

        // Once overlays are allowed, the same action starts OpenPermissionActivity instead.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(send(HelperConstants.ACTION_FLOAT_OPEN).contains(OpenPermissionActivity.class.getName()));

        send(HelperConstants.ACTION_NOTIFY_CANCEL);
        // notify-run posts only while notify_open is true: 0 notifications here, 1 after it is
        // set.
        ConfigPrefs.putValue("notify_open", false);
        send(HelperConstants.ACTION_NOTIFY_RUN);
        assertEquals(0, notifications());
        ConfigPrefs.putValue("notify_open", true);
        send(HelperConstants.ACTION_NOTIFY_RUN);
        assertEquals(1, notifications());
    }
}
