/*
 * Hosts three tab fragments under a bottom navigation bar and swaps the chosen one into the
 * sub_content container. newInstance stores the starting tab; onCreateView reads it, builds the
 * bar with its three items, registers this fragment as the tab listener and shows that tab. Each
 * tab fragment is created on its first show and kept in a field, so later switches put the same
 * instance back into the container. The three public methods at the end act on the first tab only
 * when that fragment has been created.
 */
package com.torvovex.helper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.britevio.helper.R;
import com.torvovex.helper.fragment2.CategoryFragment;
import com.torvovex.helper.fragment2.FunctionFragment;
import com.torvovex.helper.fragment2.WelfareFragment;

public class NavigationFragment extends BaseFragment implements BottomNavigationBar.OnTabSelectedListener {
    public static final String KEY_SELECT_POSITION = "select_position";

    private BottomNavigationBar navigationBar;
    private View contentView;

    /**
     * Created on first show and then reused; they match tab positions 0, 1 and 2.
     */
    private FunctionFragment firstFragment;
    private CategoryFragment secondFragment;
    private WelfareFragment thirdFragment;
    private TextView titleText;

    private boolean initialized = false;
    /**
     * Stays 0 when no arguments are set.
     */
    private int selectedPosition;

    public static NavigationFragment newInstance(int selectPosition) {
        NavigationFragment fragment = new NavigationFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_SELECT_POSITION, selectPosition);
        fragment.setArguments(args);

        return fragment;
    }

    public NavigationFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!initialized) {
            initialized = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused; it is detached from any earlier parent because a
        // View can have only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_bottom_navigation_bar, container, false);
        }

        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        initViews(contentView);

        return contentView;
    }

    private void initViews(View rootView) {
        titleText = rootView.findViewById(R.id.activity_text_view);

        // Without arguments, selectedPosition keeps its current value, 0 on the first pass.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPosition = bundle.getInt(KEY_SELECT_POSITION, 0);
        }

        navigationBar = rootView.findViewById(R.id.bottom_navigation_bar);
        navigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        navigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        // The order of addItem calls fixes the positions that showFragment switches on;
        // setFirstSelectedPosition has to come before initialise for the bar to open on the stored
        // tab.
        navigationBar
                .addItem(new com.ashokvarma.bottomnavigation.BottomNavigationItem(R.drawable.coupon_selected, getString(R.string.function_name))
                        .setInactiveIconResource(R.drawable.coupon_normal)
                        .setActiveColorResource(R.color.colorPrimary)
                        .setInActiveColorResource(R.color.text_bottom)
                )
                .addItem(new com.ashokvarma.bottomnavigation.BottomNavigationItem(R.drawable.choiceness_selected, getString(R.string.select))
                        .setInactiveIconResource(R.drawable.choiceness_normal)
                        .setActiveColorResource(R.color.colorPrimary)
                        .setInActiveColorResource(R.color.text_bottom)
                )
                .addItem(new com.ashokvarma.bottomnavigation.BottomNavigationItem(R.drawable.welfare_selected, getString(R.string.welfare))
                        .setInactiveIconResource(R.drawable.welfare_normal)
                        .setActiveColorResource(R.color.colorPrimary)
                        .setInActiveColorResource(R.color.text_bottom)
                )
                .setFirstSelectedPosition(selectedPosition)
                .initialise();

        navigationBar.setTabSelectedListener(this);

        // Puts the starting tab's fragment into sub_content.
        showFragment(selectedPosition, false);
    }

    @Override
    public void onTabSelected(int position) {
        // Uses plain commit, which throws if the host's state has already been saved.
        showFragment(position, false);
    }

    /**
     * Unselecting and reselecting a tab change nothing; the shown fragment stays in place.
     */
    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Moves the bar's highlight by re-initialising it at position, then commits with state loss
     * allowed so a call after state saving does not throw, at the cost that this switch may be
     * lost on restore.
     */
    public void selectTab(int position) {
        navigationBar.setFirstSelectedPosition(position).initialise();

        showFragment(position, true);
    }

    /**
     * replace removes whatever sits in sub_content and adds the chosen instance; a position
     * outside 0 to 2 matches no case, so an empty transaction is committed and the container keeps
     * its content.
     */
    private void showFragment(int position, boolean allowStateLoss) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = FunctionFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, firstFragment);
                break;
            case 1:
                if (secondFragment == null) {
                    secondFragment = CategoryFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, secondFragment);
                break;
            case 2:
                if (thirdFragment == null) {
                    thirdFragment = WelfareFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, thirdFragment);
                break;
        }

        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Does nothing if the first tab has never been shown, since its fragment is still null.
     */
    public void startFirstTabGuide() {
        if (firstFragment != null) {
            firstFragment.createGuideController();
        }
    }

    public void updateFirstTab() {
        // a tab that is not showing repaints itself in onCreateView when it shows again
        if (firstFragment != null && firstFragment.isAdded()) {
            firstFragment.refreshUi();
        }
    }

    /**
     * Same null guard: the step is skipped when the first tab was never created.
     */
    public void showFirstTabTaobaoGuide() {
        if (firstFragment != null) {
            firstFragment.showGuideTaobaoStep();
        }
    }
}
