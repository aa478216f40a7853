/*
 * Static view and display helpers: unique view ids, int-array lookup, background setting across
 * API levels, dp/sp/pixel conversion, soft keyboard control, and navigation bar and screen size
 * queries. The conversion and keyboard methods take display metrics and the input method service
 * from AppGlobal.getContext(), so that context must be set before they are called.
 * getFullScreenHeight builds on getNavigationBarHeight, which in turn relies on hasNavigationBar.
 */
package com.torvovex.helper.utils;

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

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    /**
     * This frame time will provide 60 fps
     */
    public static final long FRAME_DURATION_MS = 16;

    /**
     * Shared across threads by generateViewId below API 17; starting at 1 makes the first id
     * handed out 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // Below API 17, ids come from idCounter in a compare-and-set loop; if another thread
        // changed the counter between get and compareAndSet, the loop retries. Ids stay in
        // 1..0x00FFFFFF, e.g. when the counter holds 0x00FFFFFF that value is returned and the
        // counter becomes 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            while (true) {
                int result = idCounter.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (idCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Linear scan; a null or empty array gives false.
     */
    public static boolean containsValue(int[] list, int value) {
        boolean result = false;
        if (list != null) {
            for (int item : list) {
                if (item == value) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /*
     * 添加版本判断,兼容老版本
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * The int cast truncates toward zero, e.g. 11dp at density 1.5 gives 16.5 and returns 16.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppGlobal.getContext().getResources().getDisplayMetrics());
    }

    public static float pxToDp(float px) {
        return px / AppGlobal.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Unlike dpToPx this uses the scaled density, so the user's font size setting changes the
     * result, and the float is not rounded.
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, AppGlobal.getContext().getResources().getDisplayMetrics());
    }

    public static float pxToSp(float px) {
        // Inverse of spToPx, e.g. 42px at scaledDensity 3.0 gives 14sp.
        return px / AppGlobal.getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppGlobal.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly; the view only supplies the
        // window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public static void focusEditTextAtEnd(EditText editText) {
        InputMethodManager imm = (InputMethodManager) AppGlobal.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and caret move only while the input method is active. Setting start and end both
        // to the text length leaves an empty selection at the end.
        if (imm.isActive()) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length(), editText.getText().length());
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppGlobal.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }

    //是否含有虚拟按键
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // A bar is assumed when the real display height differs from the usable height, so a
            // side bar in landscape, which changes only the width, is not detected.
            hasNavigationBar = realSize.y != size.y;
        } else {
            // Without a real size to compare, a device with neither a hardware menu key nor a back
            // key is assumed to draw an on-screen bar.
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !(menu || back);
        }
        return hasNavigationBar;
    }

    //虚拟按键高度
    public static int getNavigationBarHeight(Activity activity) {
        int height = 0;

        if (hasNavigationBar(activity)) {
            Resources resources = activity.getResources();
            // Reads the platform's navigation_bar_height dimen, but only after hasNavigationBar
            // reports a bar; otherwise 0 is returned.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
        }

        return height;
    }

    //获取屏幕宽度
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        // getMetrics gives the usable area, so system decorations such as a side navigation bar
        // are not counted in this width.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getFullScreenHeight(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // E.g. a usable height of 1794px plus a 126px bar gives 1920.
        return display.getHeight() + getNavigationBarHeight(activity);//当前可见界面高度+虚拟键盘可能遮住的高度
    }

}
