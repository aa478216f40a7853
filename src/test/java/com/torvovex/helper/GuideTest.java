/*
 * Robolectric tests for the first-run guide on MainActivity, which appears here because setUp
 * clears ConfigPrefs and leaves the welcome key unset. step collects the guide tips now on screen
 * and checks that the same number of HighlightViews is shown. press sends a real down and up at a
 * view's centre through the decor view, so the guide layer decides which touches reach the view
 * underneath. openDialog and closeDialog check and drive the ManualGuideDialogActivity that the
 * manual step starts. The tests walk the steps through taps, the dialog and a broadcast, and check
 * when the welcome key and the copy_open and access_open keys change.
 */
package com.torvovex.helper;

import static com.torvovex.helper.MainScreenTest.shown;
import static com.torvovex.helper.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britevio.helper.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.view.HighlightView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * The four guide tips, in the order the steps show them.
     */
    private static final List<String> TIPS = Arrays.asList("这里显示找券功能是否开启", "点这里开启自动找券，打开商品即可找券",
            "点这里查看手动找券：复制商品链接即可找券", "准备就绪，去淘宝天猫逛逛吧");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private View decor;

    @Before
    public void setUp() {
        ConfigPrefs.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        decor = main.get().getWindow().getDecorView();
        // Advances the main looper one second so the first tip is up before the first step check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> step() {
        List<String> tips = shown(decor, v -> v instanceof TextView && TIPS.contains(((TextView) v).getText().toString()))
                .stream().map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
        // Each visible tip must come with exactly one highlight.
        assertEquals(tips.size(), shown(decor, v -> v instanceof HighlightView).size());
        return tips;
    }

    /**
     * Unlike performClick, the touch is dispatched from the decor view, so an overlay on top can
     * catch it. Example: a 200 by 80 target at screen point (100, 300) with the decor at (0, 50)
     * is pressed at (200, 290).
     */
    private void press(int id) {
        View target = main.get().findViewById(id);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        decor.getLocationOnScreen(origin);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - origin[0] + target.getWidth() / 2f,
                    at[1] - origin[1] + target.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ManualGuideDialogActivity> openDialog(boolean guide) {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ManualGuideDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The default given is the opposite of the expected value, so a missing is_guide extra
        // fails.
        assertEquals(guide, intent.getBooleanExtra("is_guide", !guide));
        ActivityController<ManualGuideDialogActivity> dialog = Robolectric.buildActivity(ManualGuideDialogActivity.class, intent).setup();
        // An outside touch must finish the dialog only outside the guide. In guide mode the dialog
        // stays.
        dialog.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -1, -1, 0));
        assertEquals(!guide, dialog.get().isFinishing());
        return dialog;
    }

    private void closeDialog(ActivityController<ManualGuideDialogActivity> dialog) {
        dialog.get().findViewById(R.id.gif_get_it_btn).performClick();
        assertTrue(dialog.get().isFinishing());
        // Running the dialog to destroyed and idling lets MainActivity react to it closing before
        // the next check.
        dialog.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guideStepsFollowTapsThroughDialogAndDoneSetsWelcomeKey() {
        // Tip one, then got it, leads to tip two, whose target is the small auto row.
        assertEquals(TIPS.subList(0, 1), step());
        press(R.id.function_manual_rl);
        tap(decor, "我知道了");
        assertEquals(TIPS.subList(1, 2), step());
        // Pressing the manual row during tip two leaves copy_open on, so that press is not let
        // through.
        press(R.id.function_manual_rl);
        assertTrue(ConfigPrefs.getBoolean("copy_open", true));
        // With no service enabled, the auto press shows the permission popup and the tip stays
        // until go is pressed.
        press(R.id.function_auto_rl_small);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(TIPS.subList(1, 2), step());
        popup.getContentView().findViewById(R.id.go).performClick();
        assertEquals(TIPS.subList(2, 3), step());
        // Got it on tip three clears the tips and starts the manual dialog in guide mode. Closing
        // the dialog brings up tip four.
        tap(decor, "我知道了");
        assertEquals(Collections.emptyList(), step());
        closeDialog(openDialog(true));
        assertEquals(TIPS.subList(3, 4), step());
        assertFalse(ConfigPrefs.getBoolean(LoadingActivity.welcomeKey, false));
        // The welcome key only becomes true when tip four is dismissed, and copy_open is never
        // turned off along the way.
        tap(decor, "我知道了");
        assertTrue(ConfigPrefs.getBoolean(LoadingActivity.welcomeKey, false));
        assertEquals(Collections.emptyList(), step());
        assertTrue(ConfigPrefs.getBoolean("copy_open", true));
    }

    @Test
    public void autoTapWithServiceOnSkipsPopupAndTaobaoLayerLetsOnlyItsTargetThrough() {
        // With a service of this package enabled, the auto press skips the popup, sets access_open
        // and moves to tip three.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.AutoCouponService");
        tap(decor, "我知道了");
        press(R.id.function_auto_rl_small);
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertTrue(ConfigPrefs.getBoolean("access_open", false));
        assertEquals(TIPS.subList(2, 3), step());
        tap(decor, "我知道了");
        // The broadcast alone brings up tip four, with no dialog involved.
        app.sendBroadcast(new Intent(MainActivity.ACTION_SHOW_TAOBAO_GUIDE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TIPS.subList(3, 4), step());
        // A press on the status text leaves tip four up. The press on the manual row ends the
        // guide and also reaches the row, turning copy_open off.
        press(R.id.function_status_tv);
        assertTrue(ConfigPrefs.getBoolean(LoadingActivity.welcomeKey, false));
        assertEquals(TIPS.subList(3, 4), step());
        press(R.id.function_manual_rl);
        assertEquals(Collections.emptyList(), step());
        assertFalse(ConfigPrefs.getBoolean("copy_open", true));
    }

    @Test
    public void manualGuideDialogOutsideGuideShowsGifClosesOnOutsideTapWithoutTaobaoStep() {
        main.get().findViewById(R.id.function_manual_q_img).performClick();
        ActivityController<ManualGuideDialogActivity> dialog = openDialog(false);
        ImageView gif = dialog.get().findViewById(R.id.gif_iv);
        // Waits until the gif view holds a TransitionDrawable whose second layer currently shows a
        // Glide drawable.
        assertTrue(ApiServerRule.idleUntil(() -> gif.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) gif.getDrawable()).getDrawable(1).getCurrent() instanceof GlideDrawable));
        closeDialog(dialog);
        // Closing the dialog outside the guide must not send the ACTION_SHOW_TAOBAO_GUIDE
        // broadcast, and the guide stays at tip one.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> MainActivity.ACTION_SHOW_TAOBAO_GUIDE.equals(i.getAction())));
        assertEquals(TIPS.subList(0, 1), step());
        // Two got-it taps move from tip one to tip three without the manual dialog having been
        // used in guide mode.
        tap(decor, "我知道了");
        tap(decor, "我知道了");
        assertEquals(TIPS.subList(2, 3), step());
    }
}
