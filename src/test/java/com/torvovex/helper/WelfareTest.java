/*
 * Drives the welfare tab of MainActivity against the stub API server. On resume the tab shows a
 * progress dialog while it fetches a red code, then fills the code label and the rule texts from
 * the server data. The tests cover having no code, sharing through the board so that the server
 * issues a code the exchange button then copies, and three edited server data sets run through
 * withServer. openTab and awaitRedCode must run first in every case, since the activity fields are
 * set there.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.ConfigPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void openTab() {
        // the code requests carry device identifiers: they reach the server over https only
        System.clearProperty("http.proxyHost");
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        // select_position 2 opens the welfare tab, and setup runs the activity through resume,
        // which starts the code request.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("select_position", 2)).setup();
        activity = controller.get();
        awaitRedCode();
    }

    private void awaitRedCode() {
        // 150 ms of looper time lets the progress dialog appear. The wait that follows must end
        // with the dialog closed, which marks the request as done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals("正在获取红包口令...", shadowOf((ProgressDialog) progress).getMessage().toString());
        assertTrue(ApiServerRule.idleUntil(() -> !progress.isShowing()));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clip() {
        // Reads the first item of the primary clip, so this fails if nothing was copied.
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void share(int item) {
        activity.findViewById(R.id.welfare_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board items must be exactly these four, in this order; the item index given to
        // share() picks one of them.
        assertArrayEquals(new CharSequence[]{"微信好友", "朋友圈", "QQ", "QQ空间"}, shadowOf(board).getItems());
        shadowOf(board).clickOnItem(item);
    }

    @Test
    public void tabFetchesRedCodeOnResumeAndShowsServerRules() {
        openTab();
        // With the default data and no share yet, the server gives no code, and the tab shows the
        // placeholder plus the hint toast.
        assertEquals("暂无口令", text(R.id.welfare_exchange_number));
        assertTrue(ShadowToast.showedToast("暂未获得红包口令，试试分享好友或先去逛逛淘宝天猫吧～"));
        // The rule lines come from the server data, not from fixed resources.
        assertEquals("2. 累计找券 30 次，可获得一个红包口令", text(R.id.get_rule02));
        assertEquals("1. 添加微信号 coupon_kefu（券小助）为好友", text(R.id.use_rule01));
        assertEquals("3. 把口令发送给「券小助」，即可领取红包", text(R.id.use_rule03));

        activity.findViewById(R.id.welfare_exchange_btn).performClick();
        assertEquals("尚未获取红包口令", ShadowToast.getTextOfLatestToast());

        TextView link = activity.findViewById(R.id.use_rule01);
        // Only the account name in use_rule01 carries a ClickableSpan, and clicking it copies that
        // name.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        assertEquals("coupon_kefu", link.getText().subSequence(((Spanned) link.getText()).getSpanStart(spans[0]),
                ((Spanned) link.getText()).getSpanEnd(spans[0])).toString());
        spans[0].onClick(link);
        assertEquals("coupon_kefu", clip());
        assertTrue(ShadowToast.showedToast("成功复制微信号"));
        // The click then tries to open package com.tencent.mm, which is not installed yet, so the
        // copy toast is followed by the install toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.welfare_to_taobao).performClick();
        Intent taobao = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.taobao", taobao.getComponent().getPackageName());
        // The taobao button starts package com.taobao.taobao with the mobile index URL as its
        // data.
        assertEquals("https://m.taobao.com/#index", taobao.getDataString());
    }

    @Test
    public void shareWithWechatMakesServerIssueCodeThatExchangeCopies() {
        openTab();
        share(0);
        // Item 0 fails while com.tencent.mm is absent.
        assertEquals("微信好友分享失败", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package gets a launcher activity so that it can be resolved and started; item 1 then
        // succeeds.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ComponentName ui = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ui);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(ui, launcher);
        share(1);
        assertEquals("朋友圈分享成功", ShadowToast.getTextOfLatestToast());
        // After a successful share the server request is logged under tag "redCode"; waiting for
        // its success line makes sure the code exists before the tab fetches again.
        assertTrue(ApiServerRule.idleUntil(() -> ShadowLog.getLogsForTag("redCode").stream()
                .anyMatch(l -> l.msg.startsWith("share get code :true,ok"))));

        // Pause and resume start a new fetch, which now returns the pool's first code, HB8001.
        controller.pause().resume();
        awaitRedCode();
        assertEquals("HB8001", text(R.id.welfare_exchange_number));
        // Earlier started intents are cleared so that the next one checked comes from the exchange
        // button.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.welfare_exchange_btn).performClick();
        // The code is copied with the "#领红包#" prefix in front of it.
        assertEquals("#领红包#HB8001", clip());
        assertEquals("成功复制红包口令，请粘贴发送给「券小助」领取红包", ShadowToast.getTextOfLatestToast());
        // The exchange button then launches com.tencent.mm's launcher component.
        assertEquals(ui, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void outdatedVersionEmptyPoolAndEndedActivityAreRefused() throws Throwable {
        // Each case edits the default data by exact text replacement; if the pattern no longer
        // matches the file, the data stays unchanged and the case fails.
        String data = new String(Files.readAllBytes(Paths.get(ApiServer.DATA_FILE)), StandardCharsets.UTF_8);
        // A minimum version of 9.0 makes the tab show the outdated toast in place of the no-code
        // hint.
        withServer(data.replace("\"minVersion\": \"3.0\"", "\"minVersion\": \"9.0\""), () -> {
            openTab();
            assertTrue(ShadowToast.showedToast("该版本活动已经失效，快去升级软件吧～"));
            assertFalse(ShadowToast.showedToast("暂未获得红包口令，试试分享好友或先去逛逛淘宝天猫吧～"));
            assertEquals("暂无口令", text(R.id.welfare_exchange_number));
        });
        // An empty code pool gives the sold-out toast and leaves the placeholder.
        withServer(data.replace("[\"HB8001\", \"HB8002\", \"HB8003\"]", "[]"), () -> {
            openTab();
            assertTrue(ShadowToast.showedToast("今天红包已领完啦，请明天再来，继续去逛淘宝天猫吧～"));
            assertEquals("暂无口令", text(R.id.welfare_exchange_number));
        });
        // An end date in the past shows "活动截止" in the label, and the exchange button still reports
        // that there is no code.
        withServer(data.replace("2099-12-31", "2000-01-01"), () -> {
            openTab();
            assertEquals("活动截止", text(R.id.welfare_exchange_number));
            activity.findViewById(R.id.welfare_exchange_btn).performClick();
            assertEquals("尚未获取红包口令", ShadowToast.getTextOfLatestToast());
        });
    }

    private void withServer(String data, Runnable body) throws Throwable {
        // The edited data goes into a temp file, which is deleted when the JVM exits.
        File file = File.createTempFile("coupons", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // Applying the rule by hand wraps only this body in it, so the body sees a server backed
        // by the edited file. Description.EMPTY stands in where no test description is needed.
        new ApiServerRule(file).apply(new Statement() {
            @Override
            public void evaluate() {
                body.run();
            }
        }, Description.EMPTY).evaluate();
    }
}
