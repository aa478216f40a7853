/*
 * Shows a step-by-step first-run guide as a full-screen overlay on the activity's decor view,
 * spotlighting four target views one after another. The constructor records each target's
 * on-screen bounds, so it must run after those views have been laid out. Nothing appears until
 * attachViews adds the overlay to the window. Steps advance through clicks: the status step shows
 * first, its button reveals the auto-coupon step, whose button reveals the manual step, whose
 * button opens the manual dialog activity and hides that step. The Taobao step appears only when
 * showTaobaoStep is called from outside, and the guide ends by writing the welcome flag to
 * ConfigPrefs and removing the overlay.
 */
package com.torvovex.helper.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevio.helper.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.ViewUtils;
import com.torvovex.helper.utils.ThemeUtils;

public class GuideController {
    public static final int STATE_NONE = 0;
    /**
     * Set true when a down press lands inside the auto-coupon rect during that step; nothing here
     * resets it, so isTouchedInside keeps reporting true once that has happened.
     */
    public boolean touchedInside = false;
    private Activity activity;
    private FrameLayout decorView;
    private RelativeLayout overlayLayout;
    /**
     * Each rect is null when its target was null; attachViews reads all four, so every target must
     * be non-null before it is called.
     */
    private int[] firstRect;
    private int[] secondRect;
    private int[] thirdRect;
    private int[] fourthRect;
    private HighlightView firstHighlight;
    private HighlightView secondHighlight;
    private HighlightView thirdHighlight;
    private HighlightView fourthHighlight;
    private TextView knowButtonTop;
    private TextView knowButtonBottom;
    private TextView manualGuideButton;
    private TextView doneButton;
    private TextView autoCouponTip;
    private TextView taobaoTip;
    private TextView statusTip;
    private TextView manualTip;

    public GuideController(Activity activity, View autoCouponTarget, View taobaoTarget, View statusTarget, View manualTarget) {
        this.activity = activity;
        // getLocationOnScreen writes the top-left x and y in screen pixels, the same frame as
        // MotionEvent raw coordinates. For example, a target at (40, 300) sized 200x80 gives {40,
        // 300, 240, 380}. Width and height are zero before layout, which would shrink the rect to
        // a point.
        int[] firstLocation = new int[2];
        int[] secondLocation = new int[2];
        int[] thirdLocation = new int[2];
        int[] fourthLocation = new int[2];
        // Each rect holds the target's screen bounds as {left, top, right, bottom}
        if (autoCouponTarget != null) {
            autoCouponTarget.getLocationOnScreen(firstLocation);
            firstRect = new int[]{
                    firstLocation[0],
                    firstLocation[1],
                    firstLocation[0] + autoCouponTarget.getWidth(),
                    firstLocation[1] + autoCouponTarget.getHeight()
            };
        }
        if (taobaoTarget != null) {
            taobaoTarget.getLocationOnScreen(secondLocation);
            secondRect = new int[]{
                    secondLocation[0],
                    secondLocation[1],
                    secondLocation[0] + taobaoTarget.getWidth(),
                    secondLocation[1] + taobaoTarget.getHeight()
            };
        }
        if (statusTarget != null) {
            statusTarget.getLocationOnScreen(thirdLocation);
            thirdRect = new int[]{
                    thirdLocation[0],
                    thirdLocation[1],
                    thirdLocation[0] + statusTarget.getWidth(),
                    thirdLocation[1] + statusTarget.getHeight()
            };
        }
        if (manualTarget != null) {
            manualTarget.getLocationOnScreen(fourthLocation);
            fourthRect = new int[]{
                    fourthLocation[0],
                    fourthLocation[1],
                    fourthLocation[0] + manualTarget.getWidth(),
                    fourthLocation[1] + manualTarget.getHeight()
            };
        }
        overlayLayout = new RelativeLayout(activity);
        // The cast requires the window's decor view to be a FrameLayout; adding the overlay there
        // puts it above the whole content view.
        decorView = (FrameLayout) this.activity.getWindow().getDecorView();
        firstHighlight = new HighlightView(this.activity, firstRect);
        secondHighlight = new HighlightView(this.activity, secondRect);
        thirdHighlight = new HighlightView(this.activity, thirdRect);
        fourthHighlight = new HighlightView(this.activity, fourthRect);
        setupViews();
    }

    private void setupViews() {
        knowButtonTop = createKnowButton();
        knowButtonBottom = createKnowButton();
        manualGuideButton = createKnowButton();
        doneButton = createKnowButton();
        autoCouponTip = createAutoTip();
        taobaoTip = createTaobaoTip();
        statusTip = createStatusTip();
        manualTip = createManualTip();

        // Only the status step's views (thirdHighlight, statusTip, knowButtonBottom) keep their
        // default visibility, so that step shows first. Every other view starts GONE, so it
        // neither draws nor receives touches.
        secondHighlight.setVisibility(View.GONE);
        taobaoTip.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        fourthHighlight.setVisibility(View.GONE);
        manualGuideButton.setVisibility(View.GONE);
        manualTip.setVisibility(View.GONE);
        firstHighlight.setVisibility(View.GONE);
        autoCouponTip.setVisibility(View.GONE);
        knowButtonTop.setVisibility(View.GONE);
        knowButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualStep();
            }
        });
        knowButtonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCouponStep();
            }
        });
        manualGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual step is hidden right after the dialog starts, and the overlay stays
                // attached with no visible children until showTaobaoStep or dismissOverlay is
                // called.
                Intent intent = new Intent(activity, ManualGuideDialogActivity.class);
                intent.putExtra("is_guide", true);
                activity.startActivity(intent);
                hideManualStep();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the overlay is removed, so the guide counts as seen
                // even if dismissal does nothing because the overlay was never attached.
                ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
                dismissOverlay();
            }
        });
        // Swallows every touch while this step is shown
        thirdHighlight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This step therefore blocks the rest of the screen; only knowButtonBottom, added
                // after this view and so above it, can still be clicked.
                return true;
            }
        });
        // Lets a press inside the highlighted area pass through to the view below
        fourthHighlight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is checked, and move and up events return true, so a gesture
                // that starts outside the rect is swallowed even if it ends inside.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // The comparisons are strict, so with rect {40, 300, 240, 380} a press at x =
                    // 40 or y = 380 counts as outside and is consumed.
                    if (rawX > fourthRect[0] && rawX < fourthRect[2] && rawY > fourthRect[1] && rawY < fourthRect[3]) {
                        return false;
                    }
                }
                return true;
            }
        });
        firstHighlight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    if (rawX > firstRect[0] && rawX < firstRect[2] && rawY > firstRect[1] && rawY < firstRect[3]) {
                        // This records the press before declining it, so callers can tell the
                        // auto-coupon target was pressed during the guide.
                        touchedInside = true;
                        return false;
                    }
                }
                return true;
            }
        });
        secondHighlight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // The welcome flag is written on every down press during this step, inside the
                    // rect or not, while the overlay is removed only for a press inside it.
                    ConfigPrefs.putValue(LoadingActivity.welcomeKey, true);
                    if (rawX > secondRect[0] && rawX < secondRect[2] && rawY > secondRect[1] && rawY < secondRect[3]) {
                        dismissOverlay();
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Swaps the status step for the auto-coupon step: the status views become GONE and the first
     * highlight, its tip and the top button become visible.
     */
    private void showAutoCouponStep() {
        knowButtonBottom.setVisibility(View.GONE);
        statusTip.setVisibility(View.GONE);
        thirdHighlight.setVisibility(View.GONE);
        firstHighlight.setVisibility(View.VISIBLE);
        knowButtonTop.setVisibility(View.VISIBLE);
        autoCouponTip.setVisibility(View.VISIBLE);
    }

    /**
     * This hides only the auto-coupon step's views, so it expects that step to be the current one;
     * called earlier, the status step would stay on screen beneath it.
     */
    public void showManualStep() {
        firstHighlight.setVisibility(View.GONE);
        knowButtonTop.setVisibility(View.GONE);
        autoCouponTip.setVisibility(View.GONE);
        fourthHighlight.setVisibility(View.VISIBLE);
        manualGuideButton.setVisibility(View.VISIBLE);
        manualTip.setVisibility(View.VISIBLE);
    }

    private void hideManualStep() {
        fourthHighlight.setVisibility(View.GONE);
        manualGuideButton.setVisibility(View.GONE);
        manualTip.setVisibility(View.GONE);
    }

    /**
     * Nothing is hidden here, so earlier steps must already be GONE; the manual guide button
     * handler hides the manual step.
     */
    public void showTaobaoStep() {
        secondHighlight.setVisibility(View.VISIBLE);
        taobaoTip.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
    }

    public void attachViews() {
        // After dismissOverlay nulls both fields this call does nothing. Later children sit above
        // earlier ones and get touches first, so each tip and button is added after its highlight
        // to stay visible and clickable.
        if (decorView != null && overlayLayout != null) {
            overlayLayout.addView(thirdHighlight, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Screen coordinates are used directly as margins, which line up when the decor view
            // starts at the screen's top-left. For example, a bottom of 400 at density 3 puts the
            // tip at 421 px and the button at 700 px.
            overlayLayout.addView(statusTip, buildLayoutParams(0, thirdRect[3] + ViewUtils.dpToPx(7.0F), false));
            overlayLayout.addView(knowButtonBottom, buildLayoutParams(0, thirdRect[3] + ViewUtils.dpToPx(100.0F), true));
            overlayLayout.addView(firstHighlight, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayLayout.addView(autoCouponTip, buildLayoutParams(0, firstRect[3] + ViewUtils.dpToPx(7.0F), false));
            overlayLayout.addView(knowButtonTop, buildLayoutParams(0, firstRect[3] + ViewUtils.dpToPx(70.0F), true));
            overlayLayout.addView(fourthHighlight, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayLayout.addView(manualTip, buildLayoutParams(0, fourthRect[3] + ViewUtils.dpToPx(7.0F), false));
            overlayLayout.addView(manualGuideButton, buildLayoutParams(0, fourthRect[3] + ViewUtils.dpToPx(70.0F), true));
            overlayLayout.addView(secondHighlight, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The Taobao tip and done button go above the target instead. For example, a top of
            // 1500 at density 3 places the tip at 1320 and the button at 1170. A result of 0 or
            // below would make buildLayoutParams center or bottom-align them instead.
            overlayLayout.addView(taobaoTip, buildLayoutParams(0, secondRect[1] - ViewUtils.dpToPx(60.0F), false));
            overlayLayout.addView(doneButton, buildLayoutParams(0, secondRect[1] - ViewUtils.dpToPx(60.0F) - ViewUtils.dpToPx(50.0F), true));
            decorView.addView(overlayLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private TextView createAutoTip() {
        TextView tv = createBaseTextView();
        tv.setPadding(0, ThemeUtils.dpToPx(this.activity, 5), 0, 0);
        tv.setBackgroundResource(R.drawable.dialog_box_coupon);
        tv.setText(this.activity.getResources().getString(R.string.auto_tv));
        return tv;
    }

    private TextView createStatusTip() {
        TextView tv = createBaseTextView();
        tv.setTextSize(16);
        tv.setBackgroundResource(R.drawable.coupon_status_guide);
        tv.setText(this.activity.getResources().getString(R.string.status_tv));
        return tv;
    }

    private TextView createManualTip() {
        TextView tv = createBaseTextView();
        tv.setBackgroundResource(R.drawable.manual_coupon_guide);
        tv.setText(this.activity.getResources().getString(R.string.manual_tv));
        return tv;
    }

    private TextView createTaobaoTip() {
        TextView tv = createBaseTextView();
        tv.setTextSize(16);
        tv.setPadding(0, ThemeUtils.dpToPx(this.activity, -5), 0, 0);
        tv.setBackgroundResource(R.drawable.dialog_box_taobao);
        tv.setText(this.activity.getResources().getString(R.string.taobao_tv));
        return tv;
    }

    /**
     * All four buttons come from this factory with the same label and style, and differ only in
     * listener, visibility and position.
     */
    private TextView createKnowButton() {
        TextView bt = new TextView(this.activity);
        bt.setTextColor(Color.WHITE);
        bt.setTextSize(14);
        bt.setGravity(Gravity.CENTER);
        bt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        bt.setBackgroundResource(R.drawable.get_it_bg);
        bt.setText(this.activity.getResources().getString(R.string.i_know_tv));
        return bt;
    }

    /**
     * Shared base style for the tips: white, centered text at 15sp, which some tips then override
     * to 16sp.
     */
    public TextView createBaseTextView() {
        TextView tv = new TextView(this.activity);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    // Zero centers on that axis, a negative offset aligns to the right/bottom edge
    private RelativeLayout.LayoutParams buildLayoutParams(int xOffset, int yOffset, boolean isButton) {
        // Tips wrap their content, while buttons get a fixed 90x34 dp box so every button is the
        // same size wherever it is placed.
        RelativeLayout.LayoutParams lp;
        if (!isButton) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new RelativeLayout.LayoutParams(ThemeUtils.dpToPx(activity, 90), ThemeUtils.dpToPx(activity, 34));
        }
        if (xOffset == 0) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if (xOffset < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.rightMargin = -xOffset;
        } else {
            lp.leftMargin = xOffset;
        }
        // The vertical rules mirror the horizontal ones; for example, yOffset -50 aligns the view
        // to the parent's bottom with a 50 px bottom margin.
        if (yOffset == 0) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if (yOffset < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.bottomMargin = -yOffset;
        } else {
            lp.topMargin = yOffset;
        }
        return lp;
    }

    public void dismissOverlay() {
        // Only an attached overlay is removed. Clearing both fields afterwards makes repeat calls
        // and later attachViews calls do nothing, while a never-attached overlay keeps its fields.
        if (overlayLayout != null && overlayLayout.getParent() != null) {
            ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
            overlayLayout = null;
            decorView = null;
        }
    }

    /**
     * Read by callers to learn whether the auto-coupon target received a down press while its step
     * was showing.
     */
    public boolean isTouchedInside() {
        return touchedInside;
    }
}
