package com.torvovex.helper.fragment;

import android.os.Bundle;
import android.support.annotation.aa;
import android.support.v4.app.ak;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.britevio.helper.R;
import com.torvovex.helper.fragment2.CategoryFragment;
import com.torvovex.helper.fragment2.FunctionFragment;
import com.torvovex.helper.fragment2.WelfareFragment;

public class NavigationFragment extends BaseFragment implements BottomNavigationBar.a_2 {
    public static final String KEY_SELECT_POSITION = "select_position";

    private BottomNavigationBar navigationBar;
    private View contentView;

    private FunctionFragment firstFragment;
    private CategoryFragment secondFragment;
    private WelfareFragment thirdFragment;
    private TextView titleText;

    private boolean initialized = false;
    private int selectedPosition;

    public static NavigationFragment newInstance(int selectPosition) {
        NavigationFragment fragment = new NavigationFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_SELECT_POSITION, selectPosition);
        fragment.g(args);

        return fragment;
    }

    public NavigationFragment() {
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (!initialized) {
            initialized = true;
        }
    }

    @aa
    @Override
    public View a(LayoutInflater inflater, @aa ViewGroup container, @aa Bundle savedInstanceState) {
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
        titleText = (TextView) rootView.findViewById(R.id.activity_text_view);

        Bundle bundle = n();
        if (bundle != null) {
            selectedPosition = bundle.getInt(KEY_SELECT_POSITION, 0);
        }

        navigationBar = (BottomNavigationBar) rootView.findViewById(R.id.bottom_navigation_bar);
        navigationBar.b(1);
        navigationBar.a(1);

        navigationBar
                .a(new com.ashokvarma.bottomnavigation.c(R.drawable.coupon_selected, b(R.string.function_name))
                        .a(R.drawable.coupon_normal)
                        .b(R.color.colorPrimary)
                        .d(R.color.text_bottom)
                )
                .a(new com.ashokvarma.bottomnavigation.c(R.drawable.choiceness_selected, b(R.string.select))
                        .a(R.drawable.choiceness_normal)
                        .b(R.color.colorPrimary)
                        .d(R.color.text_bottom)
                )
                .a(new com.ashokvarma.bottomnavigation.c(R.drawable.welfare_selected, b(R.string.welfare))
                        .a(R.drawable.welfare_normal)
                        .b(R.color.colorPrimary)
                        .d(R.color.text_bottom)
                )
                .f(selectedPosition)
                .a();

        navigationBar.a(this);

        showFragment(selectedPosition, false);
    }

    @Override
    public void a_(int position) {
        showFragment(position, false);
    }

    @Override
    public void b_(int position) {

    }

    @Override
    public void c(int position) {

    }

    public void selectTab(int position) {
        navigationBar.f(position).a();

        showFragment(position, true);
    }

    private void showFragment(int position, boolean releaseOld) {
        ak transaction = v().a();
        switch (position) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = FunctionFragment.newInstance();
                }
                transaction.b(R.id.sub_content, firstFragment);
                break;
            case 1:
                if (secondFragment == null) {
                    secondFragment = CategoryFragment.newInstance();
                }
                transaction.b(R.id.sub_content, secondFragment);
                break;
            case 2:
                if (thirdFragment == null) {
                    thirdFragment = WelfareFragment.newInstance();
                }
                transaction.b(R.id.sub_content, thirdFragment);
                break;
        }

        if (releaseOld) {
            transaction.i();
        } else {
            transaction.h();
        }
    }

    public void refreshFirstTab() {
        if (firstFragment != null) {
            firstFragment.createGuideController();
        }
    }

    public void updateFirstTab() {
        if (firstFragment != null) {
            firstFragment.refreshUi();
        }
    }

    public void scrollFirstTabToTop() {
        if (firstFragment != null) {
            firstFragment.releaseGuideController();
        }
    }
}
