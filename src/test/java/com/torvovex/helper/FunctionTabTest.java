/*
 * Robolectric tests for the function tab of MainActivity, plus static helpers that
 * FunctionSettingTest and other tests reuse. startMain resets ConfigPrefs, sets the welcome key
 * and any given keys true, then starts MainActivity and idles the looper. setServices writes the
 * system list of enabled accessibility services, which the auto row reads to decide whether
 * automatic finding can turn on. The tests check the status, auto, manual and hint texts as the
 * two modes change, the permission popup and its settings routes, and the shopping shortcuts with
 * and without the target app installed. shows does a recursive text search used to detect the
 * snackbar message.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.FloatExplainActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.ConfigPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionTabTest {
    /**
     * The app's own accessibility service in package/class form, as stored in the enabled-services
     * setting. Entries in that setting are joined with colons, as the first test does.
     */
    static final String OWN_SERVICE = "com.britevio.helper/com.accessib.coupon.lib.CouponService";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setServices(String services) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    /**
     * Every call starts from empty prefs plus the welcome key, so MainActivity opens straight on
     * the tab and not on the guide that GuideTest drives. Any extra keys are set true before the
     * activity is built.
     */
    static MainActivity startMain(String... trueKeys) {
        ConfigPrefs.clear();
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        for (String key : trueKeys) {
            ConfigPrefs.putValue(key, true);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the activity up to resumed and visible, and idling then runs work it posted.
        idle();
        return main;
    }

    /**
     * Walks the tree depth first and returns on the first TextView whose whole text equals the
     * given text. Partial matches do not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void assertTab(String status, String auto, String manual, String hint) {
        assertEquals(status, text(R.id.function_status_tv));
        assertEquals(auto, text(R.id.function_auto_state_tv));
        assertEquals(manual, text(R.id.function_manual_state_tv));
        assertEquals(hint, text(R.id.scroll_tv));
    }

    /**
     * getLatestPopupWindow returns the most recent popup even if this tap showed none. Callers
     * compare identity to tell whether a new popup appeared.
     */
    private PopupWindow tapAuto() {
        main.findViewById(R.id.function_auto_rl).performClick();
        idle();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void tabFollowsAutoAndManualState() {
        // access_open is true but no accessibility service is listed, so the auto row is expected
        // to read not enabled. The manual row reads enabled with copy_open unset, which is enough
        // to mark the function as on.
        main = startMain("access_open");
        assertTab("找券功能已开启", "未开启", "已开启", "开启自动找券，自动找到淘宝天猫隐藏优惠券");

        // Turning manual off writes copy_open false. With both modes off, the status and hint
        // switch to their off texts.
        main.findViewById(R.id.function_manual_rl).performClick();
        assertFalse(ConfigPrefs.getBoolean("copy_open", true));
        assertTab("找券功能未开启", "未开启", "未开启", "开启找券功能，才能找到淘宝天猫隐藏优惠券");

        // Only another app's service is enabled, so tapping auto must show the permission popup
        // and leave access_open false. The go button closes it.
        setServices("com.other.app/com.other.app.Service");
        PopupWindow popup = tapAuto();
        assertTrue(popup.isShowing());
        assertFalse(ConfigPrefs.getBoolean("access_open", false));
        popup.getContentView().findViewById(R.id.go).performClick();
        assertFalse(popup.isShowing());

        // With the own service added to the list, auto turns on without a new popup and clears
        // xposed_first. The hint then asks for manual mode.
        setServices("com.other.app/com.other.app.Service:" + OWN_SERVICE);
        ConfigPrefs.putValue("xposed_first", true);
        assertSame(popup, tapAuto());
        assertFalse(ConfigPrefs.getBoolean("xposed_first", true));
        assertTab("找券功能已开启", "已开启", "未开启", "开启手动找券，精准找到淘宝天猫隐藏优惠券");

        // With both modes on, the hint changes to the ready text.
        main.findViewById(R.id.function_manual_rl).performClick();
        assertTab("找券功能已开启", "已开启", "已开启", "找券功能就位，快去淘宝天猫优惠购物吧～");

        // Tapping auto while it is on turns it off and writes access_open false.
        tapAuto();
        assertFalse(ConfigPrefs.getBoolean("access_open", true));
        assertTab("找券功能已开启", "未开启", "已开启", "开启自动找券，自动找到淘宝天猫隐藏优惠券");
    }

    @Test
    public void permissionPopupOpensSettingsAndFloatExplain() {
        main = startMain();
        // The question icon opens the permission popup.
        main.findViewById(R.id.function_auto_q_img).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();

        // The accessibility button opens the accessibility settings and names the service in a
        // toast.
        content.findViewById(R.id.btn_open_access).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertEquals("请打开 「找券助手」 辅助功能（无障碍）服务", ShadowToast.getTextOfLatestToast());

        // With overlay permission missing, the float button reads the tap-to-enable text. It
        // starts the overlay permission screen for this package under REQUEST_FLOAT_EXPLAIN.
        assertEquals("点击开启", ((TextView) content.findViewById(R.id.btn_open_float)).getText().toString());
        content.findViewById(R.id.btn_open_float).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:com.britevio.helper", overlay.intent.getDataString());
        assertEquals(MainActivity.REQUEST_FLOAT_EXPLAIN, overlay.requestCode);
        // A cancelled result is expected to lead to FloatExplainActivity, whose button closes it.
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        Intent explain = shadowOf(main).getNextStartedActivity();
        assertEquals(FloatExplainActivity.class.getName(), explain.getComponent().getClassName());
        FloatExplainActivity explainActivity = Robolectric.buildActivity(FloatExplainActivity.class, explain).setup().get();
        explainActivity.findViewById(R.id.float_explain_btn).performClick();
        assertTrue(explainActivity.isFinishing());

        content.findViewById(R.id.go).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void shortcutsLaunchTaobaoOrShowSnackbar() {
        // With checkActivities on, Robolectric refuses intents that no installed activity
        // resolves, so the shortcuts below see the target app as missing.
        shadowOf(app).checkActivities(true);
        main = startMain();
        int[] shortcuts = {R.id.function_go_taobao, R.id.function_good_things, R.id.function_rush_tao};
        // Each shortcut starts nothing, shows the not-installed message and removes it once five
        // seconds of looper time have passed.
        for (int id : shortcuts) {
            main.findViewById(id).performClick();
            idle();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(shows(main.getWindow().getDecorView(), "尚未安装手机淘宝"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(shows(main.getWindow().getDecorView(), "尚未安装手机淘宝"));
        }

        // Installs the target package with a launcher activity and a browser activity that takes
        // https VIEW intents, so both kinds of shortcut intent can resolve.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        pm.installPackage(taobao);
        ComponentName welcome = new ComponentName("com.taobao.taobao", "com.taobao.tao.welcome.Welcome");
        pm.addActivityIfNotPresent(welcome);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(welcome, launcher);
        ComponentName browser = new ComponentName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, view);

        // The first shortcut launches the app's launcher activity. The other two open fixed https
        // pages in its browser activity, with shortcuts[i + 1] paired with links[i].
        main.findViewById(R.id.function_go_taobao).performClick();
        assertEquals(welcome, shadowOf(main).getNextStartedActivity().getComponent());
        String[] links = {"https://h5.m.taobao.com/lanlan/index.html", "https://tqg.taobao.com/m/jusp/alone/index/mtp.htm"};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(shortcuts[i + 1]).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(browser, link.getComponent());
            assertEquals(links[i], link.getDataString());
        }
    }
}
