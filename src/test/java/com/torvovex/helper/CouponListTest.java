/*
 * Robolectric tests of the coupon category pages, fetched through ApiServerRule's stub server,
 * which the app reaches as its HTTP proxy. The tests move http.proxyPort between the stub, a
 * closed port and a socket that accepts but never answers, to drive the loaded, failed, retry and
 * empty paths. Answers arrive off the main thread, so every wait goes through
 * ApiServerRule.idleUntil, and layout idles the looper briefly so the list lays out its rows
 * before they are read. Rows hold two coupon cells each, left and right, and one page of a
 * category fills five rows.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.britevio.helper.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.SearchActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.view.PullToRefreshListView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
    /**
     * Footer text shown once the last page has loaded.
     */
    static final String DONE = "数据加载完毕";

    /**
     * Starts a fresh stub server for each test and points the proxy properties at it, clearing
     * them afterwards.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ViewPager pager;

    private void startSelectTab() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
        // Opens MainActivity with select_position 1, then takes the category pager from it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("select_position", 1)).setup().get();
        pager = main.findViewById(R.id.select_view_pager);
    }

    private View page(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager places each page at its position times its width, e.g. page 2 of a 480 px
            // pager at left 960; child order does not follow page order, so pages are matched by
            // their left edge.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // ViewPager keeps only pages near the current one as children, so a distant page throws
        // here.
        throw new AssertionError("no page " + position);
    }

    private PullToRefreshListView loadedList(int position) {
        PullToRefreshListView list = page(position).findViewById(R.id.coupon_list_refresh_lv);
        // A visible list with an adapter means the first page has arrived.
        assertTrue(ApiServerRule.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null));
        layout();
        return list;
    }

    private TextView waitText(int position) {
        return page(position).findViewById(R.id.wait_textview);
    }

    private TextView tab(int position) {
        // The strip's first child is the row of tabs, so a child index is a page position.
        return (TextView) ((ViewGroup) main.<ViewGroup>findViewById(R.id.select_tabs).getChildAt(0)).getChildAt(position);
    }

    private void tapTab(int position) {
        tab(position).performClick();
        // One second lets the page change and the tab strip's smooth scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Rows of coupons, without the pull header and the footers. */
    static int rows(PullToRefreshListView list) {
        // E.g. a count of 7 with one header and one footer gives 5 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(PullToRefreshListView list, int row) {
        // Children cover only visible positions; e.g. row 2 with one header and first visible
        // position 1 is child 2.
        return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static String title(View row, int cell) {
        // The cell id picks the left or right coupon in a row.
        return ((TextView) row.findViewById(cell).findViewById(R.id.coupon_title)).getText().toString();
    }

    /** Scrolls to the bottom as a finger would. */
    static void scrollToEnd(PullToRefreshListView list) {
        // At most 100 steps of 100 px, stopping once the last adapter position is on screen.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(100);
        }
        layout();
    }

    static void loadMore(PullToRefreshListView list) {
        int before = rows(list);
        scrollToEnd(list);
        // Reaching the footer starts the next page; this waits for the row count to grow.
        assertTrue(ApiServerRule.idleUntil(() -> rows(list) > before));
        layout();
    }

    static void layout() {
        // 100 ms of looper time runs pending layout and posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static List<String> texts(View view) {
        // Collects texts depth-first, the footers' included, so the done text can be counted.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private void pullDown(PullToRefreshListView list) {
        // Scrolls back to the very top first, since the pull is only taken from there.
        for (int i = 0; i < 100 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-100);
        }
        // Drags 250 px down in 10 px steps, then releases.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 300; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        // Gives the release time to start the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void refresh(PullToRefreshListView list) {
        // A finished refresh sets a new adapter, so a different instance marks its end.
        ListAdapter before = list.getAdapter();
        pullDown(list);
        assertTrue(ApiServerRule.idleUntil(() -> list.getAdapter() != before));
        layout();
    }

    private void proxyTo(int port) {
        // Only the HTTP port changes; the host stays the one the rule set.
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static int closedPort() throws Exception {
        // Closing frees the port, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void selectTabShowsCategoryPagesAndOpensSearch() {
        startSelectTab();
        String[] names = {"精品", "女装", "男装", "家居", "数码", "食品", "内衣", "运动", "鞋包", "母婴", "美妆"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tab(i).getText().toString());
        }
        // One page per category, matching the 11 tab names.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(5, rows(loadedList(0)));

        tapTab(4);
        assertEquals(4, pager.getCurrentItem());
        assertNotEquals(tab(0).getCurrentTextColor(), tab(4).getCurrentTextColor());
        PullToRefreshListView digital = loadedList(4);
        assertEquals(1, rows(digital));
        assertEquals("无线蓝牙耳机", title(row(digital, 0), R.id.coupon_left));

        // Drains earlier starts so the next one comes from the search tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.select_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponListRefreshesAndLoadsMoreUpToTheLastPage() {
        startSelectTab();
        PullToRefreshListView list = loadedList(1);
        assertEquals(5, rows(list));
        View first = row(list, 0);
        assertEquals("夏季碎花连衣裙女中长款", title(first, R.id.coupon_left));
        assertEquals("法式复古方领连衣裙", title(first, R.id.coupon_right));
        assertEquals("¥39.90", ((TextView) first.findViewById(R.id.coupon_left).findViewById(R.id.coupon_price)).getText().toString());
        assertEquals("5元券", ((TextView) first.findViewById(R.id.coupon_left).findViewById(R.id.coupon_amount)).getText().toString());

        // A second page doubles the rows to 10; the refresh that follows starts over at 5.
        loadMore(list);
        assertEquals(10, rows(list));
        refresh(list);
        assertEquals(5, rows(list));

        // Two rounds show that paging works again after a refresh at the end.
        for (int round = 0; round < 2; round++) {
            loadMore(list);
            loadMore(list);
            // 25 coupons in three pages: the last row holds one coupon
            assertEquals(13, rows(list));
            scrollToEnd(list);
            // The empty right cell is INVISIBLE, keeping its space so the lone coupon keeps its
            // width.
            assertEquals(View.INVISIBLE, row(list, 12).findViewById(R.id.coupon_right).getVisibility());
            assertEquals(1, Collections.frequency(texts(list), DONE));
            // Only the done footer remains at the end.
            assertEquals(1, list.getFooterViewsCount());
            // refreshed at the end, the list starts over and its later pages can be loaded again
            refresh(list);
            assertEquals(5, rows(list));
            assertFalse(texts(list).contains(DONE));
        }

        tapTab(4);
        PullToRefreshListView digital = loadedList(4);
        // Two refreshes of a one-coupon category still leave one row and one done footer.
        refresh(digital);
        refresh(digital);
        assertEquals(1, rows(digital));
        scrollToEnd(digital);
        assertEquals(1, Collections.frequency(texts(digital), DONE));
    }

    @Test
    public void failedRefreshEndsAndAnswerFailingWhileAwayShowsRetry() throws Exception {
        // the requests wait on a server that never answers, and fail when it closes
        TextView wait;
        // The bottom bar moves away from this page before the socket closes, so the failure lands
        // while the page is hidden.
        try (ServerSocket silent = new ServerSocket(0)) {
            proxyTo(silent.getLocalPort());
            startSelectTab();
            wait = waitText(0);
            MainScreenTest.tap(main.findViewById(R.id.bottom_navigation_bar), "福利");
        }
        assertTrue(ApiServerRule.idleUntil(() -> wait.getText().toString().equals("加载失败，点击重试...")));
        MainScreenTest.tap(main.findViewById(R.id.bottom_navigation_bar), "精选");
        // Back on the page, the retry text is still shown.
        assertEquals("加载失败，点击重试...", waitText(0).getText().toString());
        proxyTo(api.server.getPort());
        // Tapping the wait area retries, now through the stub.
        page(0).findViewById(R.id.wait_layout).performClick();
        PullToRefreshListView list = loadedList(0);

        try (ServerSocket silent = new ServerSocket(0)) {
            proxyTo(silent.getLocalPort());
            pullDown(list);
        }
        View header = list.getChildAt(0);
        // The header's top padding turns negative as it hides, which marks the ended refresh.
        assertTrue(ApiServerRule.idleUntil(() -> header.getPaddingTop() < 0));
        proxyTo(api.server.getPort());
        refresh(list);
        assertEquals(5, rows(list));

        // a refresh that the server answers with no coupons ends too, and the list stays
        File none = File.createTempFile("coupons", ".json");
        none.deleteOnExit();
        // A data file whose coupon list is empty.
        Files.write(none.toPath(), "{\"coupons\": [], \"redcode\": {}}".getBytes(StandardCharsets.UTF_8));
        ApiServer empty = ApiServer.start(0, none);
        proxyTo(empty.getPort());
        pullDown(list);
        assertTrue(ApiServerRule.idleUntil(() -> header.getPaddingTop() < 0));
        empty.stop();
        // The empty answer keeps the five rows already shown.
        assertEquals(5, rows(list));
    }

    @Test
    public void serverDownShowsRetryTextsAndEmptyCategorySaysSo() throws Exception {
        proxyTo(closedPort());
        startSelectTab();
        TextView wait = waitText(0);
        assertTrue(ApiServerRule.idleUntil(() -> wait.getText().toString().equals("加载失败，点击重试...")));
        // While the retry text shows, the list is GONE.
        assertEquals(View.GONE, page(0).findViewById(R.id.coupon_list_refresh_lv).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the retry reports a network error instead of a load failure.
        shadowOf(cm).setActiveNetworkInfo(null);
        page(0).findViewById(R.id.wait_layout).performClick();
        assertTrue(ApiServerRule.idleUntil(() -> wait.getText().toString().equals("网络异常，请检查网络后点击重试...")));

        shadowOf(cm).setActiveNetworkInfo(network);
        proxyTo(api.server.getPort());
        page(0).findViewById(R.id.wait_layout).performClick();
        PullToRefreshListView list = loadedList(0);
        assertEquals(5, rows(list));

        proxyTo(closedPort());
        scrollToEnd(list);
        // After scrolling to the end, the last child is the footer.
        View footer = list.getChildAt(list.getChildCount() - 1);
        TextView footerText = footer.findViewById(R.id.pull_to_refresh_text);
        assertTrue(ApiServerRule.idleUntil(() -> footerText.getText().toString().equals("加载失败，点击重新加载")));
        assertEquals(5, rows(list));
        proxyTo(api.server.getPort());
        // Tapping the failed footer loads the next page again, taking rows to 10.
        footer.performClick();
        assertTrue(ApiServerRule.idleUntil(() -> rows(list) == 10));

        tapTab(9);
        TextView empty = waitText(9);
        // The empty category keeps its wait area visible with the no-coupons text.
        assertTrue(ApiServerRule.idleUntil(() -> empty.getText().toString().equals("暂时没有优惠券...")));
        assertEquals(View.VISIBLE, page(9).findViewById(R.id.wait_layout).getVisibility());
    }

    @Test
    public void couponTapOpensTaobaoOrToastsWhenMissing() throws Exception {
        startSelectTab();
        View first = row(loadedList(1), 0);
        // Makes starting an intent that no activity resolves throw, so a tap without the expected
        // app installed only toasts.
        shadowOf(app).checkActivities(true);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        first.findViewById(R.id.coupon_left).performClick();
        assertEquals("尚未安装手机淘宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("https");
        // Adds an activity in the expected package that handles https views, so the next tap
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(taobao);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(taobao, links);
        first.findViewById(R.id.coupon_right).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(taobao, started.getComponent());
        // The coupon's link is passed on as the intent's data.
        assertEquals("https://coupon.example/item?id=1002", started.getDataString());
    }
}
