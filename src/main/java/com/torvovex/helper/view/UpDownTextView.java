/*
 * startScroll resets to the first text and, when there are two or more, schedules scrollRunnable.
 * That runnable advances the index, shows the text, slides it up from one view-height below, and
 * reposts itself every SCROLL_INTERVAL ms. The listener is called before every text change, the
 * first one included.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its texts in turn, the next one sliding up every few seconds.
 */
public class UpDownTextView extends TextView {
    /**
     * Milliseconds between texts.
     */
    private static final long SCROLL_INTERVAL = 3000;

    private List<String> textList = new ArrayList<>();
    private int index;
    private OnTextScrollListener onTextScrollListener;

    public interface OnTextScrollListener {
        void onTextScroll();
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps around; with 3 texts the index goes 1, 2, 0, 1.
            index = (index + 1) % textList.size();
            showText();
            // Moves from one own height below to the resting place.
            TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            slideUp.setDuration(400);
            startAnimation(slideUp);
            // Self-reposting keeps the loop going; only removeCallbacks in startScroll breaks it.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextList(List<String> textList) {
        // Kept by reference and not reshown; call startScroll after setting a new list.
        this.textList = textList;
    }

    public void setOnTextScrollListener(OnTextScrollListener onTextScrollListener) {
        this.onTextScrollListener = onTextScrollListener;
    }

    public void startScroll() {
        // Cancels any pending step, so a repeated startScroll never runs two loops at once.
        removeCallbacks(scrollRunnable);
        index = 0;
        if (textList.isEmpty()) {
            return;
        }
        showText();
        // A single text just stays; there is nothing to scroll to.
        if (textList.size() > 1) {
            postDelayed(scrollRunnable, SCROLL_INTERVAL);
        }
    }

    private void showText() {
        if (onTextScrollListener != null) {
            onTextScrollListener.onTextScroll();
        }
        setText(textList.get(index));
    }
}
