/*
 * Checks the ongoing status notification that the app posts, along with the settings rows that
 * change it or remove it. Prefs are cleared before each test. posted returns the first
 * notification held by the shadow notification manager. fire checks that an action's PendingIntent
 * targets ActionReciver, sends it, drains the looper and returns the next started activity as a
 * string.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.britevio.helper.R;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.reciver.ActionReciver;
import com.torvovex.helper.utils.ConfigPrefs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ConfigPrefs.clear();
    }

    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when nothing is posted, which lets the last test assert that the
        // notification was removed.
        return all.isEmpty() ? null : all.get(0);
    }

    private static boolean ongoing(Notification n) {
        // FLAG_ONGOING_EVENT marks a notification that the user cannot swipe away, and clearing it
        // makes the notification dismissible.
        return (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    private String fire(Notification.Action action) throws Exception {
        assertEquals(ActionReciver.class.getName(), shadowOf(action.actionIntent).getSavedIntent().getComponent().getClassName());
        // Clearing earlier starts means the returned intent can only come from this action.
        shadowOf(app).clearNextStartedActivities();
        action.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a null intent into "null", which is how an action that starts no
        // activity is detected.
        return String.valueOf(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainStartPostsStateNotificationWhoseActionsReachTheReceiver() throws Exception {
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        // With copy_open false, the posted text is expected to report that the manual mode is off.
        ConfigPrefs.putValue("copy_open", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Notification n = posted();
        assertTrue(ongoing(n));
        assertEquals(3, n.actions.length);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("手动找券未开启"));

        // Action 0 opens accessibility settings and sets access_open. Action 1 starts nothing,
        // turns copy_open on and reposts the notification with updated text. Action 2 opens the
        // overlay permission screen.
        assertTrue(fire(n.actions[0]).contains(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        assertTrue(ConfigPrefs.getBoolean("access_open", false));
        assertEquals("null", fire(n.actions[1]));
        assertTrue(ConfigPrefs.getBoolean("copy_open", false));
        assertTrue(posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("手动找券已开启"));
        assertTrue(fire(n.actions[2]).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
    }

    @Test
    public void settingsRowsMakeItDismissibleAndRemoveIt() {
        ActivityController<FunctionSettingActivity> screen = Robolectric.buildActivity(FunctionSettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ongoing(posted()));

        screen.get().findViewById(R.id.funsetting_runing_click_rl).performClick();
        // The checks run after pause, and the test expects the row's pref change and the now
        // dismissible notification to be visible by then.
        screen.pause();
        assertFalse(ConfigPrefs.getBoolean("show_running_open", true));
        assertFalse(ongoing(posted()));

        // resume returns the same controller, so the notify row is clicked on the resumed screen.
        screen.resume().get().findViewById(R.id.funsetting_notify_click_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConfigPrefs.getBoolean("notify_open", true));
        // Turning notify_open off is expected to remove the notification entirely, not just change
        // its flags.
        assertNull(posted());
    }
}
