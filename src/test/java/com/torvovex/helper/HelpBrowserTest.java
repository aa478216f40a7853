/*
 * Robolectric tests for the help screen opened from MainActivity and for BrowserActivity. The
 * first test checks that each help row starts BrowserActivity with url and title extras, that the
 * contact row is hidden and that the about dialog shows version text. openBrowser builds
 * BrowserActivity with fixed extras and keeps its WebView and the WebViewClient installed on it.
 * The browser tests then call the client and chrome client callbacks directly to stand in for page
 * loading, errors, special links, downloads and back navigation.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.HelperUserActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.view.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpBrowserTest {
    /**
     * The page the browser tests load, the same one the first help row opens.
     */
    private static final String URL = "http://help.example/guide/hidden-coupon";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpScreenOpensGuidesAndAbout() {
        // Sets the welcome key so MainActivity opens on its tab, whose question entry starts the
        // help screen.
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.function_question_tv).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelperUserActivity.class.getName(), help.getComponent().getClassName());
        HelperUserActivity activity = Robolectric.buildActivity(HelperUserActivity.class, help).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.helper_connect_us_rl).getVisibility());
        // Rows, page suffixes and titles are matched by index.
        int[] rows = {R.id.helper_hide_coupon_q_rl, R.id.helper_manual_coupon_q_rl,
                R.id.helper_auto_coupon_q_rl, R.id.helper_open_permission_q_rl};
        String[] pages = {"hidden-coupon", "manual-coupon", "auto-coupon", "open-permission"};
        String[] titles = {"隐藏优惠券", "手动找券", "自动找券", "开启权限"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("http://help.example/guide/" + pages[i], page.getStringExtra("url"));
            assertEquals(titles[i], page.getStringExtra("title"));
        }

        activity.findViewById(R.id.helper_about_rl).performClick();
        idle();
        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = dialog.getMessageView().getText().toString();
        // The message is passed as the assertion text, so a failure shows what the dialog said.
        assertTrue(message, message.contains("版本：3.1"));
        assertTrue(message, message.contains("新版本下载：@酷安"));
    }

    /**
     * Set by openBrowser and used only by the browser tests.
     */
    private BrowserActivity browser;
    private WebView webView;
    private WebViewClient client;

    private void openBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", URL).putExtra("title", "隐藏优惠券");
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        webView = browser.findViewById(R.id.browser_layout_webview);
        client = shadowOf(webView).getWebViewClient();
    }

    private int visibility(int id) {
        return browser.findViewById(id).getVisibility();
    }

    @Test
    public void browserLoadsShowsProgressDialsAndWalksBack() {
        openBrowser();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertEquals("隐藏优惠券", browser.getSupportActionBar().getTitle());

        ProgressBar progress = browser.findViewById(R.id.browser_pb);
        // Progress at 40 shows the bar. Reaching 100 and finishing the page hides it, shows the
        // WebView and hides the wait layout.
        client.onPageStarted(webView, URL, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, visibility(R.id.wait_layout));

        // A tel link is taken over and turned into an ACTION_CALL intent. An http link is left to
        // the WebView, so nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent call = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://help.example/guide/next"));
        assertEquals(null, shadowOf(browser).getNextStartedActivity());
        // With checkActivities on, the install intent built for the package archive cannot
        // resolve, and the screen is expected to show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow.getDownloadListener().onDownloadStart("http://help.example/guide.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals("无法找到下载的应用！", ShadowToast.getTextOfLatestToast());

        // With two history entries, the first back press goes back once in the WebView and keeps
        // the activity. The second, with no history left, finishes it.
        shadow.pushEntryToHistory(URL);
        shadow.pushEntryToHistory("http://help.example/guide/next");
        browser.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(URL, webView.getUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserErrorShowsRetryAndTapReloads() {
        openBrowser();
        client.onPageStarted(webView, URL, null);
        // An error reported during loading makes onPageFinished show a clickable retry layout with
        // the failure text and hide the WebView.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        client.onPageFinished(webView, URL);
        View retry = browser.findViewById(R.id.wait_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(retry.isClickable());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("加载失败，点击重试", ((TextView) browser.findViewById(R.id.browser_layout_textview)).getText().toString());

        // Tapping retry reloads once, hides the layout and makes it unclickable, and shows the
        // WebView and the progress bar again.
        retry.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, retry.getVisibility());
        assertFalse(retry.isClickable());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.browser_pb));
        // Finishing the reloaded page with no new error keeps the retry layout hidden, so the
        // earlier error does not carry over.
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
