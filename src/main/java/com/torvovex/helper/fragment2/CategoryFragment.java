/*
 * Shows a tabbed pager of coupon lists, one page per category, plus a search bar that opens the
 * search screen. onAttach builds the ordered list of (title, integer) pairs. onCreateView inflates
 * and caches the layout once, creates one CouponListFragment per pair on first use, and installs a
 * new pager adapter every time the view is created. The adapter reads pages and tab titles by the
 * same position, so the titles and fragments lists must stay the same length and order.
 */
package com.torvovex.helper.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.britevio.helper.R;
import com.torvovex.helper.activity.SearchActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;

    //viewpage+indicator
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Each tab title is paired with the integer passed as the second argument to
     * CouponListFragment.newInstance. List order is tab order, so the first pair is the page shown
     * at position 0.
     */
    private List<Pair<String, Integer>> titles;
    /**
     * Page fragments built from titles in the same order. The list is null until the first
     * loadFragments call, then kept and reused across view recreations.
     */
    private List<Fragment> fragments;

    private LinearLayout searchLayout;
    private boolean initialized = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Rebuilt on every attach. The adapter indexes titles by page position, so this list must
        // always have as many entries as fragments.
        titles = new ArrayList<>();
        titles.add(new Pair<String, Integer>("精品", 11));
        titles.add(new Pair<String, Integer>("女装", 1));
        titles.add(new Pair<String, Integer>("男装", 2));
        titles.add(new Pair<String, Integer>("家居", 3));
        titles.add(new Pair<String, Integer>("数码", 4));
        titles.add(new Pair<String, Integer>("食品", 5));
        titles.add(new Pair<String, Integer>("内衣", 6));
        titles.add(new Pair<String, Integer>("运动", 7));
        titles.add(new Pair<String, Integer>("鞋包", 8));
        titles.add(new Pair<String, Integer>("母婴", 9));
        titles.add(new Pair<String, Integer>("美妆", 10));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
        }
    }

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view survives onDestroyView/onCreateView cycles, so bindViews and the
        // search click listener are set up only on first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_select, container, false);
            bindViews(rootView);
        }
        // *** 若ContentView被add过，需要remove一次 *** //
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        // Runs on every view creation. The cached fragments are reused, but a new adapter is set
        // before setupViewPager binds the tab strip to the pager.
        loadFragments();
        setupViewPager();

        return rootView;
    }

    private void bindViews(View rootView) {
        tabStrip = rootView.findViewById(R.id.select_tabs);
        viewPager = rootView.findViewById(R.id.select_view_pager);
        searchLayout = rootView.findViewById(R.id.select_search);
        searchLayout.setOnClickListener(this);
    }

    private void setupViewPager() {
        tabStrip.setViewPager(viewPager);
        setupPlaceholder();
    }

    private void setupPlaceholder() {
    }

    private void loadFragments() {
        // *** 预加载CouponListFragment。如果其存在，复用即可。 否则创建。 *** //
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, Integer> titlePair : titles) {
                CouponListFragment fragment = CouponListFragment.newInstance(titlePair.first, titlePair.second);
                fragments.add(fragment);
            }
        }
        // Uses the child fragment manager because the pages are nested in this fragment.
        // FragmentPagerAdapter keeps the pages it has created in that manager and reattaches them
        // instead of asking getItem again.
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        // Only the search layout registers this listener, so any click that arrives here opens
        // search.
        SearchActivity.start(activity);
    }

    //选择-viewpager页适配器
    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps straight to the list index; with the 11 pairs, positions 0 to 10 are
            // valid.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).first;
        }

        @Override
        public int getCount() {
            // The page count comes from fragments, while getPageTitle reads titles at the same
            // position, so the two lists must be equal in size.
            return fragments.size();
        }

        // 忽略父类实现抛出的空指针异常
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {

            }
        }
    }
}
