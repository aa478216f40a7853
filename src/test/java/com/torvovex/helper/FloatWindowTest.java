/*
 * Robolectric tests for the floating overlay view that MainActivity adds to the window manager.
 * The tests check that the view appears only when overlay permission is granted and the
 * show_float_open switch allows it. They also check that one broadcast hides the view and makes it
 * untouchable, that another shows it again, and that a click on it starts MainActivity. setUp
 * clears the TipViewController singleton and ConfigPrefs so each test starts fresh. floatView
 * finds the overlay among the window manager's views, and send delivers a broadcast and drains the
 * main looper before the caller asserts.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.cliplib.util.TipViewController;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.HelperConstants;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the singleton lives as long as the process, which here outlives each test's Application
        Field instance = TipViewController.class.getDeclaredField("instance");
        // setAccessible lets the reflective write go through whatever the field's access modifier
        // is.
        instance.setAccessible(true);
        // The target is null because the field is static. With it cleared, the next getInstance
        // call in the test builds a new controller and does not reuse view state from an earlier
        // test.
        instance.set(null, null);
        // Clearing first keeps keys such as show_float_open written by one test out of the next.
        // The welcome key is then set true, as FunctionTabTest.startMain does before starting
        // MainActivity.
        ConfigPrefs.clear();
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
    }

    private View floatView() {
        // Shadow.extract returns the Robolectric shadow behind the window manager, and its
        // getViews lists the views added through addView.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            // The overlay is taken to be the first ImageView attached. The method returns null
            // when none has been added, which the second test uses to assert that the view is
            // absent.
            if (view instanceof ImageView) {
                return view;
            }
        }
        return null;
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownAtMainStartHiddenAndShownByBroadcastsAndOpensMain() {
        // Permission is granted before MainActivity starts, because the second test shows that no
        // view is added without it.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        View view = floatView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(TipViewController.getInstance().isShowView());

        send(HelperConstants.ACTION_SHOW_FLOAT_CLOSE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Hiding must also set FLAG_NOT_TOUCHABLE in the window params so the invisible overlay
        // stops taking touches. The mask checks that one bit whatever the other flags are.
        assertTrue((((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertFalse(TipViewController.getInstance().isShowView());
        send(HelperConstants.ACTION_SHOW_FLOAT_OPEN);
        assertEquals(View.VISIBLE, view.getVisibility());

        // Drops activities queued during setup, so the next started activity is the one the click
        // launched.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notShownWithoutOverlayPermissionOrWhenSwitchedOff() {
        // Overlay permission is left at Robolectric's default here, and the test expects no view
        // to be added.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(floatView());

        ShadowSettings.setCanDrawOverlays(true);
        // Permission is now granted, but with the switch off the open broadcast must still add
        // nothing and leave isShowView false.
        ConfigPrefs.putValue("show_float_open", false);
        send(HelperConstants.ACTION_SHOW_FLOAT_OPEN);
        assertNull(floatView());
        assertFalse(TipViewController.getInstance().isShowView());

        // Turning the switch on lets the same broadcast create the view, which is then visible.
        ConfigPrefs.putValue("show_float_open", true);
        send(HelperConstants.ACTION_SHOW_FLOAT_OPEN);
        assertTrue(TipViewController.getInstance().isShowView());
        assertEquals(View.VISIBLE, floatView().getVisibility());
    }
}
