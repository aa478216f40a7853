/*
 * Keeps a horizontal row of text tabs in step with a ViewPager. setViewPager builds the tabs from
 * the adapter and hooks the page listener; page changes and tab clicks both end in selectTab,
 * which recolours the tabs, scrolls the chosen one toward the centre and asks for a redraw. onDraw
 * then paints the underline beneath the tab at selectedPosition, so that field is the state shared
 * between selection and drawing. The pager must already have its adapter when setViewPager is
 * called.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevio.helper.R;

/**
 * One tab per page title of a ViewPager; the selected tab is coloured and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * Sole child of the scroll view; tabs are added in page order, so a child index equals its
     * page position.
     */
    private LinearLayout tabsContainer;
    private Paint indicatorPaint = new Paint();
    private int selectedColor;
    private int selectedPosition;
    /**
     * Pixels per dp, used to size the padding and the underline.
     */
    private float density;

    /**
     * Held in one field so the same instance can be removed before it is added again.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectedColor = context.getResources().getColor(R.color.colorPrimary);
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(final ViewPager pager) {
        // Removing first means calling setViewPager twice with the same pager still registers the
        // listener only once.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 12 dp side padding; e.g. density 2 gives 24 px.
        int padding = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of i for the click listener, which runs after the loop has moved on.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Syncs colour, scroll and underline with a pager that may not be on page 0.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? selectedColor : COLOR_NORMAL);
        }
        // getChildAt gives null for a position with no tab, which skips the scroll.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: left 300, width 100, strip 400 scrolls to 300 - 150 = 150; the
            // scroll view clamps negative or too-large targets to its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // The underline is drawn in onDraw, so the strip must redraw for it to move.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(selectedPosition);
        if (tab != null) {
            // A bar 2 dp tall along the bottom edge, spanning the tab; tab bounds are in the
            // scrolled content's coordinates, so the bar moves with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - 2 * density, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
