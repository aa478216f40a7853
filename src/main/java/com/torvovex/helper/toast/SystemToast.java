/*
 * Wraps one android.widget.Toast, created in the constructor, and applies each ToastBuilder setter
 * to it directly, returning this so calls can be chained. makeText sets the text, the duration and
 * bottom gravity with zero offsets, in that order.
 */
package com.torvovex.helper.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class SystemToast implements ToastBuilder {

    private Toast toast;

    public static ToastBuilder makeText(Context context, String text, long duration) {
    	return new SystemToast(context)
    		.setText(text)
        	.setDuration(duration)
        	.setGravity(Gravity.BOTTOM, 0, 0);
    }

    public SystemToast(Context context) {
    	// Starts with empty text; setText replaces it.
    	toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public ToastBuilder setDuration(long duration) {
    	// The long is narrowed to int for Toast.setDuration, which takes Toast.LENGTH_SHORT or
    	// Toast.LENGTH_LONG rather than milliseconds, unlike WindowToast.
    	toast.setDuration((int) duration);
    	return this;
    }

    @Override
    public ToastBuilder setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }
    
    @Override
    public ToastBuilder setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public void show() {
        // show and cancel pass straight to the platform toast, which does its own queueing and
        // timing.
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
