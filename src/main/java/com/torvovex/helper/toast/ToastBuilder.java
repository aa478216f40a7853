package com.torvovex.helper.toast;

import android.view.View;

/**
 * Setters return a builder so calls chain; show and cancel act on what was built.
 */
public interface ToastBuilder {

    ToastBuilder setGravity(int gravity, int xOffset, int yOffset);

    ToastBuilder setDuration(long duration);

    ToastBuilder setView(View view);

    ToastBuilder setMargin(float horizontalMargin, float verticalMargin);

    ToastBuilder setText2(String text2);
    
    void show();

    void cancel();
}
