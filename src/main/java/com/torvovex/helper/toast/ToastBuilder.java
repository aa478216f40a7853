/*
 * Fluent toast contract: the setters for placement, duration, view, margins and text return a
 * builder for chaining, and show and cancel display or remove the toast.
 */
package com.torvovex.helper.toast;

import android.view.View;

public interface ToastBuilder {

    ToastBuilder setGravity(int gravity, int xOffset, int yOffset);

    ToastBuilder setDuration(long duration);

    ToastBuilder setView(View view);

    ToastBuilder setMargin(float horizontalMargin, float verticalMargin);

    ToastBuilder setText(String text);
    
    void show();

    void cancel();
}
