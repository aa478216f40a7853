/*
 * Drives the main activity under Robolectric with a stub API server rule. It checks which
 * bottom-navigation tab and child fragment are shown, and how back presses behave. setUp stores
 * the welcome flag in prefs before launching with select_position 2, then advances the main looper
 * by one second so that work due within that time runs. The shown and tap helpers find visible
 * views by text and click the nearest ancestor that has a click listener. They then drain the main
 * looper so fragment changes finish before the test asserts.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.britevio.helper.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.fragment2.CategoryFragment;
import com.torvovex.helper.fragment2.FunctionFragment;
import com.torvovex.helper.fragment2.WelfareFragment;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.view.HighlightView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Walks the tree depth-first, parents before children. A view matches only when isShown is
     * true, which requires it and all its ancestors to be visible and attached, so hidden branches
     * contribute nothing.
     */
    static List<View> shown(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (root.isShown() && match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    static void tap(View root, String text) {
        List<View> views = shown(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        // Passing the text as the failure message names the label when it is missing or appears
        // more than once among visible views.
        assertEquals(text, 1, views.size());
        View v = views.get(0);
        // The text view itself may have no listener, so the loop climbs to the first ancestor that
        // has one. If none does, the climb reaches a parent that isn't a View and the cast throws.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Clicks only queue work such as fragment transactions, and idling runs it before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        // A select_position of 2 opens the third tab at launch, and the first assertion in the tab
        // test expects this.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("select_position", 2)).setup();
        // Advances the paused main looper's clock by one second and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertTab(int position, Class<? extends Fragment> fragment) {
        // The container holds a navigation fragment, and the selected tab's fragment lives in
        // sub_content of that fragment's child manager.
        Fragment navigation = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment sub = navigation.getChildFragmentManager().findFragmentById(R.id.sub_content);
        assertEquals(fragment, sub.getClass());
        assertTrue(sub.getView().isShown());
        assertEquals(position, ((BottomNavigationBar) main.get().findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
    }

    @Test
    public void tabsShowTheirFragmentsPickedByTapAndSelectPosition() {
        View bar = main.get().findViewById(R.id.bottom_navigation_bar);
        assertTab(2, WelfareFragment.class);
        assertTrue(shown(main.get().getWindow().getDecorView(), v -> v instanceof HighlightView).isEmpty());
        tap(bar, "找券");
        assertTab(0, FunctionFragment.class);
        tap(bar, "精选");
        assertTab(1, CategoryFragment.class);
        tap(bar, "福利");
        assertTab(2, WelfareFragment.class);
        // newIntent delivers the intent to the running activity. Position 1 switches tabs, and the
        // later intent with no extra is expected to fall back to tab 0.
        main.newIntent(new Intent().putExtra("select_position", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(1, CategoryFragment.class);
        main.newIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(0, FunctionFragment.class);
    }

    @Test
    @Config(instrumentedPackages = "com.torvovex.helper.activity")
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = main.get();
        activity.onBackPressed();
        assertEquals("再按一次退出找券助手", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2500 ms exceeds the two-second window, so the second press shows the toast again instead
        // of finishing the activity. The third press comes 1500 ms after the second, which is
        // inside the window, so it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Clearing the recorded toasts ensures the next assertion sees a toast raised by the
        // second press, not the first one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再按一次退出找券助手", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
