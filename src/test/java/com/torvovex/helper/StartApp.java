/*
 * Each pass of the loop builds the activity named by the current intent's component and runs the
 * main looper for 1.5 s of fake time so that delayed starts fire. It then takes the intent that
 * screen started, if any. The loop stops at the first screen that starts nothing within that time.
 */
package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app's launcher activity under Robolectric with the stub
 * API server as its network, follows the screens it opens, and prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // asSubclass fails with ClassCastException if the component class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // getNextStartedActivity removes the intent it returns and gives null when nothing was
            // started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first. It skips a view that is not VISIBLE together with its whole
     * subtree, and prints the non-empty text of every TextView with a two-space indent; buttons
     * print too, since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
