/*
 * Tests NotifyToast. By default it shows a system Toast at the bottom with a y offset of 120. When
 * posting notifications is ignored, it instead adds each toast's view to the WindowManager, one
 * toast at a time in the order shown. The ViewToast shadow makes Toast.makeText return a toast
 * that has a view, which is what the window path displays. shown() and shownText() read the views
 * that are currently on screen from the shadow window manager.
 */
package com.torvovex.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.britevio.helper.R;
import com.torvovex.helper.toast.NotifyToast;
import com.torvovex.helper.toast.ToastBuilder;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {
    /** Toast.makeText with a text view, as an app targeting SDK 25 gets it. */
    @Implements(Toast.class)
    public static class ViewToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The toast gets a text view from ToastPresenter, with its message in
            // android.R.id.message, which shownText() reads.
            Toast toast = new Toast(context);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notifyToastShowsSystemToastAtBottom() {
        NotifyToast.createWithText(app, "已复制", Toast.LENGTH_LONG).show();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        // Both paths use the same bottom offset of 120; the window path is checked through the
        // layout params below.
        assertEquals(120, toast.getYOffset());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    @Config(shadows = ViewToast.class)
    public void notifyToastFallsBackToWindowToastsShownOneAtATime() {
        // Setting OP_POST_NOTIFICATION to MODE_IGNORED for this app's uid makes NotifyToast take
        // the window path.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ToastBuilder first = NotifyToast.createWithText(app, "一", Toast.LENGTH_SHORT);
        // The resource string is "设置", and the duration is a custom 500 ms rather than a Toast
        // constant.
        ToastBuilder second = NotifyToast.createWithResId(app, R.string.setting, 500);
        first.show();
        second.show();
        // This cancel comes while the second toast waits behind the first; the assertions below
        // still see it shown once the first ends.
        second.cancel();
        assertEquals("一", shownText());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown().get(0).getLayoutParams();
        // The gravity is masked to its vertical bits so that any horizontal bits in it do not
        // break the comparison.
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(120, params.y);
        // The first toast, LENGTH_SHORT, is still up at 1800 ms and gone by 2100 ms, when the
        // queued one has taken its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals("一", shownText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("设置", shownText());
        // A cancel on the toast now showing removes its view at once.
        second.cancel();
        assertTrue(shown().isEmpty());

        // cancelled before it showed, a toast leaves the queue to the next one
        ToastBuilder third = NotifyToast.createWithText(app, "三", Toast.LENGTH_SHORT);
        third.show();
        third.cancel();
        NotifyToast.createWithText(app, "四", Toast.LENGTH_SHORT).show();
        // "四" shows at once, so the cancelled "三" does not hold the slot.
        assertEquals("四", shownText());
    }

    private List<View> shown() {
        // Idling first runs any posted add or remove of a view before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private String shownText() {
        List<View> views = shown();
        // Exactly one toast view must be on screen at a time.
        assertEquals(1, views.size());
        return ((TextView) views.get(0).findViewById(android.R.id.message)).getText().toString();
    }
}
