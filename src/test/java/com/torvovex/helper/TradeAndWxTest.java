/*
 * Checks TestActivity's two buttons. testBtn leads to a failed trade call that is logged as an
 * error under tag "helper", and loginBtn ends in a login-failed toast. It also checks that
 * WXEntryActivity is exported and finishes right after an explicit intent starts it.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.britevio.helper.R;
import com.britevio.helper.wxapi.WXEntryActivity;
import com.torvovex.helper.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradeAndWxTest {

    @Test
    public void tradeButtonsLogAndToastTheAnswer() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.testBtn).performClick();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("helper")) {
            // One ERROR entry whose message starts with the error-code prefix is enough; |= keeps
            // the flag true once it is found.
            logged |= item.type == Log.ERROR && item.msg.startsWith("电商SDK出错,错误码=");
        }
        assertTrue(logged);
        activity.findViewById(R.id.loginBtn).performClick();
        // The expected text ends in a space, so whatever follows the space in the toast must be
        // empty.
        assertEquals("登录失败 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxEntryOpensFromExportedIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(context, WXEntryActivity.class);
        // getActivityInfo throws NameNotFoundException if the component is not declared, so this
        // also checks that it is declared.
        ActivityInfo info = context.getPackageManager().getActivityInfo(name, 0);
        assertTrue(info.exported);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().setComponent(name)).setup().get();
        // The activity finishes during setup itself.
        assertTrue(activity.isFinishing());
    }
}
