package com.torvovex.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.torvovex.helper.activity.*;
import com.torvovex.helper.utils.ConfigPrefs;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeV2Activity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeV2Activity.class, next).setup();
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        for (int i = 0; i < 3; i++) {
            Intent t = new Intent(); t.putExtra("select_position", i);
            c.newIntent(t);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
