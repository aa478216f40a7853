/*
 * Drives the search activity against the stub API server rule. An empty keyword only raises a
 * toast and creates no result list. A keyword fills a pull-to-refresh list whose rows each pair
 * two coupons, and the clear and cancel buttons reset the field and finish the screen.
 * CouponListTest helpers handle layout, row counting, scrolling to the end and collecting shown
 * text.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.britevio.helper.R;
import com.torvovex.helper.activity.SearchActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.view.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void keywordSearchesServerEmptyKeywordToastsClearAndCancel() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.search_et);
        View clear = search.findViewById(R.id.search_delete_iv);

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The result list doesn't exist before a search has run.
        assertNull(search.findViewById(R.id.coupon_list_refresh_lv));

        field.setText("连衣裙");
        // The clear icon becomes visible once the field holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list appears only after the server answers, so the test waits first for it to exist,
        // then for it to be visible with an adapter.
        assertTrue(ApiServerRule.idleUntil(() -> search.findViewById(R.id.coupon_list_refresh_lv) != null));
        PullToRefreshListView list = search.findViewById(R.id.coupon_list_refresh_lv);
        assertTrue(ApiServerRule.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null));
        CouponListTest.layout();
        // six titles hold the keyword: one page of three rows
        assertEquals(3, CouponListTest.rows(list));
        for (int row = 1; row <= 3; row++) {
            // Data rows start at position 1 here, and each item is a pair of two coupons.
            Pair<CouponModel, CouponModel> coupons = (Pair<CouponModel, CouponModel>) list.getItemAtPosition(row);
            assertTrue(coupons.first.getTitle().contains("连衣裙") && coupons.second.getTitle().contains("连衣裙"));
        }
        CouponListTest.scrollToEnd(list);
        // Scrolling to the end reaches the last page, whose footer shows the done text.
        assertTrue(CouponListTest.texts(list).contains(CouponListTest.DONE));

        clear.performClick();
        assertEquals("", field.getText().toString());
        // The clear button empties the field and hides itself again.
        assertEquals(View.GONE, clear.getVisibility());
        search.findViewById(R.id.search_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
