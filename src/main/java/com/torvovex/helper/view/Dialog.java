/*
 * Platform dialog built with a given theme, plus a helper that sets its window's width and height
 * after construction.
 */
package com.torvovex.helper.view;

import android.content.Context;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context, int style) {
        super(context, style);
    }

    public void layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
    }
}
