/*
 * On KitKat and later, toggles the translucent-status flag on a window and can place a coloured
 * view, the height of the status bar, at the top of a layout. Content drawn under a translucent
 * bar then sits below a solid strip. Below KitKat both methods do nothing.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarUtils {

    /**
     * 状态栏透明
     */
    public static void addStatusBarView(Activity act,ViewGroup viewGroup, boolean isTranslucent, int colorRes){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(act.getWindow(),isTranslucent);
            View view = new View(act);

            // The height is looked up by name in the framework's dimensions. If it is not found,
            // the height stays 0 and a zero-height view is still added.
            int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            lp.gravity = Gravity.TOP;
            view.setLayoutParams(lp);
            // colorRes is a resource id, not a colour value, because it is passed to
            // setBackgroundResource.
            view.setBackgroundResource(colorRes);
            view.setVisibility(View.VISIBLE);
            // Each call adds a new view, so calling twice on the same group stacks two strips.
            viewGroup.addView(view);
        }
    }


    public static void setStatusBarTranslucent(Window window,boolean isTranslucent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (isTranslucent){
                // Only the translucent-status bit is set or cleared, and every other window flag
                // keeps its value. The change takes effect when setAttributes applies it.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }else{
                attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            window.setAttributes(attributes);
        }

    }
}
