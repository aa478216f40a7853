/*
 * Pages coupons from an HTTP API into a pull-to-refresh list, two coupons per row. On its first
 * onActivityCreated it reads a keyword and category from the arguments and loads page 1; a
 * pull-down reloads page 1, and reaching the footer loads currentPage. One shared callback handles
 * every response, using the refreshing and loadingMore flags to decide whether to replace the
 * adapter or append to it, and advancing currentPage. The wait panel covers the list until the
 * first page arrives and is the tap-to-retry surface when that first load fails.
 */
package com.torvovex.helper.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.http.SimpleCallback;
import com.britevio.helper.R;
import com.torvovex.helper.adapter.CouponAdapter;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class CouponListFragment extends Fragment implements PullToRefreshListView.RefreshListener, PullToRefreshListView.RefreshTimeProvider {
    /**
     * The API numbers pages from 1.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * F holds the search keyword and S the category id; a category of -1 selects keyword search in
     * loadPage.
     */
    public static final String KEY_ARGS_F = "key_args_f";
    public static final String KEY_ARGS_S = "key_args_s";

    private PullToRefreshListView listView;
    private RelativeLayout waitLayout;
    private ProgressBar waitProgressBar;
    private TextView waitText;

    private boolean initialized = false;
    /**
     * Set by the list's listener calls and cleared when a response or error ends that load; the
     * callback reads them to choose between replacing and appending.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * Next page to request: set to 2 once page 1 arrives and raised by one after each appended
     * page.
     */
    private int currentPage = FIRST_PAGE;

    private View contentView;

    private CouponAdapter adapter;
    /**
     * first is the keyword, second the category id; set in onActivityCreated before the first
     * loadPage, which reads it without a null check.
     */
    private Pair<String, Integer> categoryArgs;
    private Activity activity;


    private Callback.CommonCallback<CouponResponse> couponCallback = new SimpleCallback<CouponResponse>() {
        @Override
        public void onSuccess(CouponResponse result) {
            handleResponse(result);
        }

        public void handleResponse(CouponResponse response) {
            if (response != null) {
                if (response.isState()) {
                    int total = response.getTotal();
                    List<CouponModel> coupons = response.getData();

                    // First load or refresh: a new adapter built from this page replaces whatever
                    // was shown, and as page 1 has just arrived the next request is page 2.
                    if (adapter == null || refreshing) {
                        adapter = new CouponAdapter(getActivity(), buildRows(coupons));
                        listView.setAdapter(adapter);

                        waitLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        currentPage = 2;

                        if (refreshing) {
                            // the list starts over: the end state of the last load goes
                            listView.removeNoDataFooter();
                            listView.setFooterEnabled(true);
                            listView.onRefreshComplete();
                            refreshing = false;
                        }
                    } else if (loadingMore && coupons != null) {
                        adapter.addItems(buildRows(coupons));
                        adapter.notifyDataSetChanged();

                        listView.onLoadMoreComplete();
                        loadingMore = false;

                        currentPage++;
                    }

                    // total is compared with currentPage as a page count; e.g. with total 3,
                    // appending page 3 makes currentPage 4, so the end footer is shown and further
                    // loading stops; with total 1 this happens straight after the first page.
                    if (currentPage > total) {
                        if (currentPage > FIRST_PAGE) {
                            listView.showNoDataFooter();
                        }

                        listView.setFooterEnabled(false);
                    }
                } else {
                    // currentPage still at 1 means nothing has loaded yet, so the empty message
                    // goes on the wait panel; otherwise only the pending pull or load-more is
                    // ended.
                    if (currentPage == FIRST_PAGE) {
                        waitLayout.setVisibility(View.VISIBLE);
                        waitProgressBar.setVisibility(View.GONE);
                        waitText.setText("暂时没有优惠券...");
                    }
                    endPendingLoad();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A null adapter means the first page never arrived: the list stays hidden and the
            // wait panel text depends on whether there is any network, with the panel still
            // tappable to retry; otherwise the list keeps its rows and only the pending load ends.
            if (adapter == null) {
                listView.setVisibility(View.GONE);

                if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(listView.getContext())) {
                    waitProgressBar.setVisibility(View.GONE);
                    waitText.setText("网络异常，请检查网络后点击重试...");
                } else {
                    waitProgressBar.setVisibility(View.GONE);
                    waitText.setText(R.string.ptrl_refresh_fail);
                }
            } else {
                endPendingLoad();
            }
        }
    };

    /**
     * Ends a load-more that got no page with the footer's retry text, or a refresh with the
     * header going back; the list keeps what it shows.
     */
    private void endPendingLoad() {
        if (loadingMore) {
            listView.showLoadFailed();
            loadingMore = false;
        } else if (refreshing) {
            listView.onRefreshComplete();
            refreshing = false;
        }
    }

    /**
     * catId -1 makes loadPage search by keyword instead of browsing a category.
     */
    public static CouponListFragment newInstance(String keyword, int catId) {
        CouponListFragment fragment = new CouponListFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ARGS_F, keyword);
        args.putInt(KEY_ARGS_S, catId);

        fragment.setArguments(args);

        return fragment;
    }

    public CouponListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The guard makes the first load happen once per instance, even when onActivityCreated
        // runs again after the view is recreated.
        if (!initialized) {
            initialized = true;

            Bundle args = getArguments();
            if (args != null) {
                categoryArgs = new Pair<>(args.getString(KEY_ARGS_F), args.getInt(KEY_ARGS_S));
            }

            loadPage(FIRST_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound only on first inflation, so listeners and list state survive a recreated
        // view; the cached view is detached from any old parent before being returned.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_sub_couponlist, container, false);

            initViews(contentView);
        }

        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        return contentView;
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.coupon_list_refresh_lv);
        listView.setFooterEnabled(true);
        listView.setPullEnabled(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);

        waitLayout = view.findViewById(R.id.wait_layout);
        waitProgressBar = view.findViewById(R.id.wait_progress_bar);
        waitText = view.findViewById(R.id.wait_textview);

        waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries at currentPage, which is still 1 until a first page succeeds.
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);

                loadPage(currentPage);
            }
        });

        // The list stays hidden behind the wait panel until the first page arrives.
        listView.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // The flag is set before the request so the callback replaces the rows rather than
        // appending them.
        refreshing = true;

        loadPage(FIRST_PAGE);
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;

        loadPage(currentPage);
    }

    @Override
    public String getRefreshTime() {
        return "1";
    }

    /**
     * Category -1 uses the search endpoint with the keyword and channel "api_lb"; any other id
     * uses the base endpoint with that category and channel "default"; the request is asynchronous
     * and its result goes to couponCallback.
     */
    private void loadPage(int page) {
        CouponParams params = new CouponParams("http://open.coupon-api.example/api.php");
        // 分类为 -1 时按关键字搜索
        if (categoryArgs.second == -1) {
            params = new CouponParams("http://open.coupon-api.example/api.php/index/index/search");
            params.setKeyword(categoryArgs.first);
            params.setChannel("api_lb");
        } else {
            params.setCat(categoryArgs.second);
            params.setChannel("default");
        }

        params.setPage(page);
        x.http().get(params, couponCallback);
    }

    /**
     * 创建每行的显示数据
     */
    private List<Pair<CouponModel, CouponModel>> buildRows(List<CouponModel> coupons) {
        // Pairs coupons in order, with a null right item on an odd count; e.g. 5 coupons give
        // (0,1), (2,3), (4,null), and a null or empty list gives no rows.
        List<Pair<CouponModel, CouponModel>> datas = new ArrayList<>();

        int size = coupons == null ? 0 : coupons.size();
        for (int i = 0; i < size; i+=2) {
            CouponModel coupon1 = coupons.get(i);
            CouponModel coupon2 = null;
            if (i + 1 < size) {
                coupon2 = coupons.get(i + 1);
            }
            datas.add(new Pair<>(coupon1, coupon2));
        }

        return datas;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The trade SDK is released whenever this fragment is destroyed.
        AlibcTradeSDK.destory();
    }
}
