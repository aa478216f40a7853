/*
 * Tests the launch path. The launcher activity is LoadingActivity, which finishes after a delay
 * and starts WelcomeV2Activity until LoadingActivity.welcomeKey is set in ConfigPrefs, and
 * MainActivity after that. It also checks that the welcome pager has three pages and that the go
 * button, found only on the last page, opens MainActivity and finishes the welcome screen.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.britevio.helper.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.WelcomeV2Activity;
import com.torvovex.helper.utils.ConfigPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String launchAndWait() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity loading = Robolectric.buildActivity(screen, launch).setup().get();
        assertTrue(loading instanceof LoadingActivity);
        // Splitting the wait into 1150 ms and then 100 ms pins the delay: nothing has started at
        // 1150 ms, and the next screen has started with the loading screen finishing by 1250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1150));
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertFalse(loading.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherShowsLoadingThenWelcomeUntilWelcomeKeySetThenMain() throws Exception {
        // Clearing makes welcomeKey absent, so the first launch must lead to the welcome screen.
        ConfigPrefs.clear();
        assertEquals(WelcomeV2Activity.class.getName(), launchAndWait());
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        assertEquals(MainActivity.class.getName(), launchAndWait());
    }

    @Test
    public void welcomeHasThreePagesAndGoOnLastOpensMainAndCloses() {
        WelcomeV2Activity welcome = Robolectric.buildActivity(WelcomeV2Activity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.in_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // ViewPager builds only the pages next to the current one, by default pages 0 and 1, so
        // the last page's go button does not exist yet.
        assertNull(pager.findViewById(R.id.go));
        // Jumping without smooth scrolling, then idling the looper, lets the pager lay out and add
        // page 2 before the lookup.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View go = pager.findViewById(R.id.go);
        assertTrue(go.isShown());
        // The click both finishes the welcome screen and starts MainActivity, and both are
        // checked.
        go.performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
