/*
 * A ListView that adds pull-down-to-refresh at the top and automatic load-more at the end. The
 * header is inflated from the loading layout and sits above the items with a negative top padding
 * equal to its measured height, which keeps it hidden. Touch moves made while the first row is
 * visible change that padding and step a state machine through done, drag, release and refreshing;
 * updateHeaderState redraws the text, arrow and spinner for each state. A release past the
 * threshold animates the header fully open through a Handler-posted runnable, then calls
 * RefreshListener.onRefresh after a delay. Reaching the last row calls onLoadMore, and a guard
 * blocks repeat calls until onLoadMoreComplete or showLoadFailed clears it.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevio.helper.R;

/**
 * The list registers itself as its own scroll, click and long-click listener and forwards each
 * event to the listener the caller supplied. Callers must call onRefreshComplete after onRefresh
 * and onLoadMoreComplete or showLoadFailed after onLoadMore, because the matching state or guard
 * stays set until then.
 */
public class PullToRefreshListView extends ListView implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Supplies the text shown after the last-refresh label; it is queried on every header state
     * change.
     */
    public interface RefreshTimeProvider {
        public String getRefreshTime();
    }

    /**
     * onRefresh fires after a released pull or refresh(); onLoadMore fires when the last row
     * becomes visible or the failed footer is tapped.
     */
    public interface RefreshListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * DRAG means pulled but not yet past the threshold, RELEASE means top padding is above 10,
     * REFRESHING lasts from release until onRefreshComplete, and DONE means hidden and idle.
     */
    private static final int STATE_DRAG = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private int state = STATE_DONE;
    /**
     * Set on the first move seen while the first visible item is 0; cleared on up or cancel and in
     * resetHeader.
     */
    private boolean isPulling = false;
    /**
     * Y of the previous down or move event, used to derive the delta of each move.
     */
    private int lastY = 0;

    /**
     * Copied from onScroll; onTouchEvent starts or continues a pull only while this is 0.
     */
    private int firstVisibleItem = 0;

    private LinearLayout headerView = null;
    private TextView headerText = null;
    private ImageView headerArrow = null;
    private ProgressBar headerProgress = null;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    /**
     * Measured once in initHeader. Its negative is the hidden header padding, and setFooterEnabled
     * and scheduleRefreshCallback also use it as the footer's hiding padding.
     */
    private int headerHeight;
    /**
     * Set when the header drops back from RELEASE to DRAG so that the arrow plays the reverse
     * flip. Cleared when DRAG is entered from DONE, so no reverse flip plays then.
     */
    private boolean flipPending = false;

    private LinearLayout footerView = null;
    /**
     * Guards onLoadMore against repeat calls from successive scroll events; unless isAlwaysLoad is
     * set, it also blocks pull handling.
     */
    private boolean isLoadingMore = false;
    /**
     * While this is set, reaching the end does not call onLoadMore; scrolling back more than one
     * row above the end restores the loading footer.
     */
    private boolean isLoadFailed = false;

    /**
     * Kept so that a newly started header animation can cancel the one in flight.
     */
    private HeaderScrollRunnable scrollTask = null;

    /**
     * Created on the constructing thread and shared by the header animation frames and the delayed
     * refresh callback.
     */
    private final Handler handler = new Handler();

    private RefreshListener refreshListener = null;

    private static String TAG = "PullToRefreshListView";

    /**
     * isPullEnabled gates pull handling, and isFooterEnabled gates load-more. isAlwaysLoad lets
     * refresh and load-more run while the other is in progress, and keeps the footer shown during
     * a refresh.
     */
    private boolean isPullEnabled = true;
    private boolean isFooterEnabled = true;
    private boolean isAlwaysLoad = false;

    /**
     * The caller's listeners are stored here because the list itself is what the superclass holds
     * for these events.
     */
    private AbsListView.OnScrollListener scrollListener = null;
    private OnItemClickListener itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;

    /**
     * Last touch point seen in onInterceptTouchEvent, used to judge whether a move is horizontal.
     */
    private float lastTouchX;
    private float lastTouchY;
    private boolean isHorizontalScrolling = false;

    /**
     * Read from the XML attribute; when true, initHeader makes the header's time line visible.
     */
    private boolean showLastRefreshTime = false;
    private TextView refreshTimeText = null;
    private String lastRefreshTime = "";
    private RefreshTimeProvider timeProvider = null;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    /**
     * The attribute is read before init() so that initHeader sees it; the one-argument constructor
     * leaves it false.
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PullToRefreshListView);
        showLastRefreshTime = a.getBoolean(
                R.styleable.PullToRefreshListView_showLastRefreshTime, showLastRefreshTime);
        a.recycle();
        init();
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Hides the header and returns to DONE. The footer padding is restored because
     * scheduleRefreshCallback pushed the footer off with a negative bottom padding; this is
     * skipped under isAlwaysLoad, where the footer was never hidden, and when the footer is
     * disabled and must stay hidden.
     */
    public void onRefreshComplete() {
        resetHeader();
        if (!isAlwaysLoad && isFooterEnabled) {
            footerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Only clears the guard; the next scroll event that shows the last row calls onLoadMore again.
     */
    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    /**
     * Clearing isLoadingMore here while setting isLoadFailed means scrolling alone will not retry.
     * Either a tap on the footer retries, or scrolling away lets onScroll restore the loading
     * footer.
     */
    public void showLoadFailed() {
        isLoadFailed = true;
        isLoadingMore = false;
        final TextView refreshText = footerView
                .findViewById(R.id.pull_to_refresh_text);
        final ImageView refreshImages = footerView
                .findViewById(R.id.pull_to_refresh_image);
        final ProgressBar refreshProgress = footerView
                .findViewById(R.id.pull_to_refresh_progress);
        refreshText.setText(getString(R.string.loaded_failed_please_retry2));
        refreshImages.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.GONE);
        // The tap restores the loading look first, then requests more only if no load is already
        // running.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingFooter();
                if (refreshListener != null && !isLoadingMore) {
                    isLoadingMore = true;
                    refreshListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Clearing isLoadFailed lets onScroll trigger onLoadMore again when the end is next reached.
     */
    private void showLoadingFooter() {
        isLoadFailed = false;
        TextView refreshText = footerView
                .findViewById(R.id.pull_to_refresh_text);
        ImageView refreshImages = footerView
                .findViewById(R.id.pull_to_refresh_image);
        ProgressBar refreshProgress = footerView
                .findViewById(R.id.pull_to_refresh_progress);
        refreshText.setText(getString(R.string.ptrl_refreshing_please_wait));
        refreshImages.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Resetting the header here keeps a pull that is in progress from staying half open after
     * pulling is disabled.
     */
    public void setPullEnabled(boolean isPullEnabled) {
        this.isPullEnabled = isPullEnabled;
        resetHeader();
    }

    /**
     * The footer view stays in the list. It is hidden by a negative bottom padding equal to the
     * header's height, and both views are inflated from the same layout.
     */
    public void setFooterEnabled(boolean isFooterEnabled) {
        this.isFooterEnabled = isFooterEnabled;
        if (!isFooterEnabled) {
            footerView.setPadding(0, 0, 0, -headerHeight);
        } else {
            footerView.setPadding(0, 0, 0, 0);
        }
    }

    public void setAlwaysLoad(boolean alwaysLoad) {
        this.isAlwaysLoad = alwaysLoad;
    }

    public void setRefreshingTime(RefreshTimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    /**
     * Ignored while a load-more runs, unless isAlwaysLoad is set. Otherwise it jumps to the top,
     * animates the header fully open, enters REFRESHING and schedules onRefresh 300 ms later.
     */
    public void refresh() {
        if (isAlwaysLoad || !isLoadingMore) {
            setSelection(0);
            smoothScrollHeaderTo(0);
            state = STATE_REFRESHING;
            updateHeaderState();
            scheduleRefreshCallback();
        }
    }

    /**
     * Does not call super, because init already registered this list with the superclass and
     * onScroll forwards events to the stored listener.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * The list becomes the superclass listener, and onItemClick forwards each click to the stored
     * listener with the position adjusted for the header.
     */
    @Override
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener itemClickListener) {
        super.setOnItemClickListener(this);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(
            AdapterView.OnItemLongClickListener itemLongClickListener) {
        super.setOnItemLongClickListener(this);
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Removes the loading footer, adds v as selectable with null data, and then appends a fresh
     * loading footer after it. The fresh footer is skipped when v is the no-data footer, so the
     * no-data text takes the loader's place; the flag is cleared afterwards, so it covers one call
     * only.
     */
    @Override
    public void addFooterView(View v) {
        removeFooterView(footerView);
        super.addFooterView(v, null, true);
        if (!isNoDataFooter) {
            initFooter(getContext());
        }
        isNoDataFooter = false;
    }

    /**
     * Makes the next addFooterView(View) skip re-adding the loading footer.
     */
    public void setFooterViewIsNoDataView(boolean isNoDataFootView) {
        this.isNoDataFooter = isNoDataFootView;
    }

    /**
     * Builds a centred grey text footer, keeps a reference for removeNoDataFooter, and adds it
     * through addFooterView(View) with the flag set, so the loading footer is removed and not
     * re-added.
     */
    public void showNoDataFooter() {
        TextView t = new TextView(getContext());
        noDataFooter = t;
        t.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 16, 0, 16);
        t.setTextColor(Color.parseColor("#a5a5a5"));
        t.setText("数据加载完毕");
        isNoDataFooter = true;
        addFooterView(t);
    }

    /**
     * Takes away the no-data footer and puts the loading footer back in its place.
     */
    public void removeNoDataFooter() {
        // The loading footer is re-added only when removeFooterView reports that the no-data
        // footer was present, so repeated calls do not stack loaders.
        if (removeFooterView(noDataFooter)) {
            initFooter(getContext());
        }
    }

    /**
     * Always appends a fresh loading footer after the new view, which keeps the loader last.
     */
    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        removeFooterView(footerView);
        super.addFooterView(v, data, isSelectable);
        initFooter(getContext());
    }

    /**
     * Registers with the superclass directly, because the overridden setOnScrollListener only
     * stores the caller's listener.
     */
    private void init() {
        super.setOnScrollListener(this);
        initHeader(getContext());
        initFooter(getContext());
    }

    /**
     * Package-private flag read and cleared by addFooterView(View).
     */
    boolean isNoDataFooter = false;
    private View noDataFooter = null;

    /**
     * The arrow animations rotate it 180 degrees about its centre, and fillAfter keeps it in its
     * rotated position after the animation ends.
     */
    private void initHeader(Context context) {
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.refresh_list_loading_view, null);
        headerText = headerView
                .findViewById(R.id.pull_to_refresh_text);
        headerArrow = headerView
                .findViewById(R.id.pull_to_refresh_image);
        headerProgress = headerView
                .findViewById(R.id.pull_to_refresh_progress);

        refreshTimeText = headerView.findViewById(R.id.pull_to_refresh_time);
        if (showLastRefreshTime) {
            refreshTimeText.setVisibility(View.VISIBLE);
        }

        headerText.setText(getString(R.string.ptrl_drag_to_refresh));
        headerArrow.setImageResource(R.drawable.pull_to_refresh_down_arrow);
        addHeaderView(headerView, null, false);
        // The header is not laid out yet, so it is measured by hand to learn its natural height.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Top padding of minus the full height pushes every pixel of the header above the list's
        // top edge.
        headerView.setPadding(0, -headerHeight, 0, 0);
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(200);
        reverseFlipAnimation.setFillAfter(true);
        setHeaderDividersEnabled(true);
    }

    /**
     * Each call inflates a new non-selectable footer in its loading look and replaces footerView.
     * Callers that re-add it remove the previous one first.
     */
    private void initFooter(Context context) {
        footerView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.refresh_list_loading_view, null);
        TextView refreshText = footerView
                .findViewById(R.id.pull_to_refresh_text);
        ImageView refreshImages = footerView
                .findViewById(R.id.pull_to_refresh_image);
        ProgressBar refreshProgress = footerView
                .findViewById(R.id.pull_to_refresh_progress);
        refreshText.setText(getString(R.string.ptrl_refreshing_please_wait));
        refreshImages.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);
        super.addFooterView(footerView, null, false);
        setFooterDividersEnabled(true);
    }

    /**
     * Measures an unattached view. A parent spec of 0 has UNSPECIFIED mode, so the width is
     * unconstrained. The height is EXACTLY when the layout gives a positive height and UNSPECIFIED
     * otherwise; WRAP_CONTENT (-2), for example, lets the view report its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int lpWidth = lp.width;
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lpWidth);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec
                    .makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Used on completion, when pulling is disabled, and when a pull is abandoned mid-gesture.
     */
    private void resetHeader() {
        headerView.setPadding(0, -headerHeight, 0, 0);
        state = STATE_DONE;
        isPulling = false;
    }

    /**
     * The text changes only when a provider is set; whether the line shows depends on
     * showLastRefreshTime.
     */
    private void updateRefreshTime() {
        if (timeProvider != null) {
            lastRefreshTime = timeProvider.getRefreshTime();
            refreshTimeText.setText(getString(R.string.last_refresh_time)
                    + lastRefreshTime);
        }
    }

    /**
     * Each case clears the arrow's animation before starting another, so an old rotation does not
     * linger. RELEASE flips the arrow, and DRAG plays the reverse flip only if flipPending is set.
     */
    private void updateHeaderState() {
        updateRefreshTime();
        switch (state) {
            case STATE_RELEASE:
                headerText
                        .setText(getString(R.string.ptrl_release_to_finish));
                headerArrow.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                headerArrow.startAnimation(flipAnimation);
                break;
            case STATE_DRAG:
                headerText.setText(getString(R.string.ptrl_drag_to_refresh));
                headerArrow.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                if (flipPending) {
                    flipPending = false;
                    headerArrow.startAnimation(reverseFlipAnimation);
                }
                break;
            case STATE_REFRESHING:
                headerText
                        .setText(getString(R.string.ptrl_refreshing_please_wait2));
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:
                headerText.setText(getString(R.string.ptrl_drag_to_refresh));
                headerArrow.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                break;
        }
    }

    /**
     * Hides the footer during the refresh unless isAlwaysLoad is set; onRefreshComplete restores
     * it. The 300 ms delay is longer than the 190 ms header animation.
     */
    private void scheduleRefreshCallback() {
        if (!isAlwaysLoad) {
            footerView.setPadding(0, 0, 0, -headerHeight);
        }
        handler.postDelayed(new DelayedRefreshRunnable(), 300);
    }

    /**
     * Reads the listener when it runs, so a listener set after scheduling still receives the call.
     */
    final class DelayedRefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * Moves the header's top padding from startY to targetY over DURATION ms with
     * accelerate-decelerate easing, reposting itself every FRAME_DELAY ms.
     */
    final class HeaderScrollRunnable implements Runnable {
        static final int DURATION = 190;
        static final int FRAME_DELAY = 16;

        private final int startY;
        private final int targetY;
        private final Interpolator interpolator;

        private boolean running = true;
        /**
         * -1 marks the first run, which only records the start time.
         */
        private long startTime = -1;
        private int currentY = -1;

        private final Handler handler;

        public HeaderScrollRunnable(Handler handler, int startY, int targetY) {
            this.handler = handler;
            this.startY = startY;
            this.targetY = targetY;
            interpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000. For example, 95 ms gives 95*1000/190 = 500, a
                // fraction of 0.5, which the interpolator maps to 0.5. With startY -100 and
                // targetY 0, deltaY = round(-100*0.5) = -50, so currentY is -50.
                final long normalized = Math.max(
                        Math.min(
                                ((System.currentTimeMillis() - startTime) * 1000)
                                        / DURATION, 1000), 0);

                final int deltaY = Math.round((startY - targetY)
                        * interpolator.getInterpolation(normalized / 1000f));
                currentY = startY - deltaY;
                headerView.setPadding(0, currentY, 0, 0);
            }

            // Once the fraction reaches 1, the full delta lands exactly on targetY and reposting
            // stops; a cancel also stops it.
            if (running && targetY != currentY) {
                handler.postDelayed(this, FRAME_DELAY);
            }
        }

        /**
         * Clearing running also stops a repost from a run that is already executing, and
         * removeCallbacks drops any frame already queued.
         */
        public void cancel() {
            running = false;
            handler.removeCallbacks(this);
        }
    }

    /**
     * Cancels any running animation and starts from the current padding, so a reversed gesture
     * continues smoothly. No task is made when the padding already equals y.
     */
    private final void smoothScrollHeaderTo(int y) {
        if (scrollTask != null) {
            scrollTask.cancel();
        }
        final int fromY = headerView.getPaddingTop();
        if (headerView.getPaddingTop() != y) {
            scrollTask = new HeaderScrollRunnable(handler, fromY, y);
            handler.post(scrollTask);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        this.firstVisibleItem = firstVisibleItem;
        if (isFooterEnabled
                && (isAlwaysLoad || state != STATE_REFRESHING)) {
            if (isLoadFailed) {
                // With 20 items, the loading look returns once the last visible position is 17 or
                // lower.
                if (view.getLastVisiblePosition() < totalItemCount - 2) {
                    showLoadingFooter();
                }
            } else if (view.getLastVisiblePosition() == totalItemCount - 1) {
                if (refreshListener != null && !isLoadingMore) {
                    isLoadingMore = true;
                    refreshListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Tracks whether the current gesture has gone more sideways than vertical; once it has, the
     * remaining moves return false and the list leaves the gesture to its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        boolean intercepted = false;
        int action = e.getAction();
        // once a move is judged horizontal, further moves are not intercepted
        if (action != MotionEvent.ACTION_MOVE || !isHorizontalScrolling) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Compares only the step since the last event, so a single mostly horizontal
                    // step flags the whole gesture until the next down.
                    int distanceX = (int) Math.abs(lastTouchX - x);
                    int distanceY = (int) Math.abs(lastTouchY - y);
                    if (distanceX > distanceY) {
                        isHorizontalScrolling = true;
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = x;
                    lastTouchY = y;
                    isHorizontalScrolling = false;
                    break;
                default:
                    break;
            }
            intercepted = super.onInterceptTouchEvent(e);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pull handling runs only when pulling is enabled and no load-more is in progress, unless
        // isAlwaysLoad is set; the superclass still receives every event, so normal scrolling
        // continues.
        if (isPullEnabled && (isAlwaysLoad || !isLoadingMore)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isPulling = false;
                    // On release, a pull short of the threshold slides back hidden, a pull past it
                    // enters REFRESHING, and during a refresh the header snaps back fully open.
                    if (state == STATE_DRAG) {
                        smoothScrollHeaderTo(-headerHeight);
                        state = STATE_DONE;
                    } else if (state == STATE_RELEASE) {
                        smoothScrollHeaderTo(0);
                        state = STATE_REFRESHING;
                        updateHeaderState();
                        scheduleRefreshCallback();
                    } else if (state == STATE_REFRESHING) {
                        smoothScrollHeaderTo(0);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // deltaY is positive when the finger moves up; for example, moving from 300 to
                    // 280 gives 20.
                    int deltaY = lastY - (int) event.getY();
                    lastY = (int) event.getY();
                    if (firstVisibleItem == 0 && !isPulling) {
                        isPulling = true;
                    }
                    if (isPulling) {
                        // Only a downward move at the top starts a drag from DONE.
                        if (state == STATE_DONE && deltaY < 0
                                && firstVisibleItem == 0) {
                            state = STATE_DRAG;
                            flipPending = false;
                            updateHeaderState();
                        }
                        if (state == STATE_DRAG || state == STATE_RELEASE) {
                            // The pull is abandoned if the list has scrolled away from the top or
                            // the header has been pushed above its hidden position.
                            if (firstVisibleItem != 0) {
                                resetHeader();
                                updateHeaderState();
                                break;
                            } else if (headerView.getPaddingTop() + headerHeight < 0) {
                                resetHeader();
                                updateHeaderState();
                                break;
                            }
                            // Keeps the list at its first row while an upward move shrinks the
                            // header.
                            if (deltaY > 0) {
                                setSelection(0);
                            }
                            // Each move changes the padding by half the finger delta. With an 80
                            // px header starting at -80, the padding passes 10 after a little over
                            // 180 px of downward travel.
                            if (state == STATE_DRAG
                                    && headerView.getPaddingTop() > 10) {
                                state = STATE_RELEASE;
                                updateHeaderState();
                                break;
                            }
                            if (state == STATE_RELEASE
                                    && headerView.getPaddingTop() < 10) {
                                state = STATE_DRAG;
                                flipPending = true;
                                updateHeaderState();
                                break;
                            }
                            int paddingTop = headerView.getPaddingTop()
                                    - deltaY / 2;
                            headerView.setPadding(0, paddingTop, 0, 0);
                        }
                        // While refreshing, the header can still be stretched; if the list scrolls
                        // away from the top, the header is pinned at padding 0.
                        if (state == STATE_REFRESHING) {
                            if (firstVisibleItem != 0) {
                                headerView.setPadding(0, 0, 0, 0);
                                break;
                            }
                            int paddingTop = headerView.getPaddingTop()
                                    - deltaY / 2;
                            headerView.setPadding(0, paddingTop, 0, 0);
                        }
                    }
                    break;
            }
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            // The position is shifted down by one to skip the header, so the caller sees 0 for the
            // first adapter item.
            itemClickListener.onItemClick(parent, view, position - 1, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the same header shift as onItemClick. Returns false when no listener is set, so
        // the long press is not consumed.
        if (itemLongClickListener != null) {
            return itemLongClickListener.onItemLongClick(parent, view,
                    position - 1, id);
        }
        return false;
    }
}
