/*
 * Static helpers for views and the display: view id generation, backgrounds, dp/sp/px conversion,
 * soft keyboard control, and screen and navigation bar measurement. The conversion and keyboard
 * helpers read resources and system services through AppGlobal's context, so that context must be
 * set first; the screen helpers take an Activity instead. getFullScreenHeight adds
 * getNavigationBarHeight to the display height, and getNavigationBarHeight returns 0 unless
 * hasNavigationBar reports a bar.
 */
package com.common.cliplib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvovex.helper.utils.AppGlobal;

import java.util.concurrent.atomic.AtomicInteger;

public class UiUtils {
    public static final long DEFAULT_DURATION = 16;
    /**
     * Starts at 1 and is shared process-wide; it is used only below API 17.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);


    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int id;
            do {
                id = viewIdCounter.get();
                int newValue = id + 1;
                // Wraps back to 1 after 0x00FFFFFF, keeping ids far below the 0x7F000000 range
                // used for app resource ids. For example, when the counter holds 0x00FFFFFF, that
                // id is returned and the counter resets to 1.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                // If another thread changed the counter between get and compareAndSet, the loop
                // retries, so two threads never get the same counter value.
                if (viewIdCounter.compareAndSet(id, newValue)) {
                    break;
                }
            } while (true);
            return id;
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Linear scan; a null or empty array gives false.
     */
    public static boolean containsInt(int[] array, int key) {
        if (array != null) {
            for (int element : array) {
                if (element == key) {
                    return true;
                }
            }
        }
        return false;
    }


    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16; older platforms use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }


    /**
     * dp转px
     */
    public static int dpToPx(float dpVal) {
        // applyDimension multiplies by density, and the cast truncates: at density 2.75, 10dp
        // gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, AppGlobal.getContext().getResources().getDisplayMetrics());
    }

    /**
     * px转dp
     */
    public static float pxToDp(float pxValue) {
        // Divides by density: 54px at density 3 gives 18dp.
        final float scale = AppGlobal.getContext().getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static float spToPx(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, AppGlobal.getContext().getResources().getDisplayMetrics());
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     */
    public static float pxToSp(float px) {
        // scaledDensity includes the user's font size setting, so the result changes when that
        // setting changes.
        final float fontScale = AppGlobal.getContext().getResources().getDisplayMetrics().scaledDensity;
        return px / fontScale;
    }

    /**
     * 输入法相关的API
     * 隐藏系统键盘
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) AppGlobal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void focusAndMoveCursorToEnd(EditText edittext) {
        InputMethodManager imm = (InputMethodManager) AppGlobal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focuses the field and moves the cursor only when the input method is active; equal start
        // and end in setSelection place a caret after the last character.
        if (imm.isActive()) {
            edittext.requestFocus();
            edittext.setSelection(edittext.getText().length(), edittext.getText().length());
        }
    }

    /**
     * 弹出系统键盘
     */
    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) AppGlobal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 检测是否有虚拟按键
     */
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // A difference between the physical and usable heights counts as a bar, for example
            // 2340 against 2200 gives true. A bar that takes width instead of height leaves the
            // heights equal and gives false.
            hasNavigationBar = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // On older platforms, a device with neither a hardware menu key nor a back key is
            // taken to have on-screen buttons.
            hasNavigationBar = !(menu || back);
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;
        if (hasNavigationBar(activity)) {
            Resources res = activity.getResources();
            // Looks up the framework's own dimension by name at runtime.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getFullScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Adds the bar height to the usable height, for example 2200 + 140 = 2340; with no bar
        // detected, this is just getHeight.
        return display.getHeight() + getNavigationBarHeight(activity);
    }


}
