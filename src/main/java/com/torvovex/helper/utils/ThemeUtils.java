/*
 * Converts dp and sp to whole pixels and reads colours from the current theme, falling back to a
 * default the caller supplies. Every colour getter calls resolveThemeColor with one attribute.
 * Most of the API-21 getters pick the framework attribute on Lollipop and later and the app's own
 * attribute below it. getPrimaryColor, getPrimaryDarkColor and getSwitchThumbNormalColor use the
 * app attribute on every version. Two compat helpers read values out of a TypedArray.
 */
package com.torvovex.helper.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.britevio.helper.R;

/**
 * @desc 主题
 */

public class ThemeUtils {

    /**
     * One scratch value shared by every resolveThemeColor call. It is created on first use and
     * overwritten on each call.
     */
    private static TypedValue sTempValue;

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 3 dp at density 1.5 gives 4.5, plus 0.5 is 5.0, so 5. At density 1.33 it gives 3.99 plus
        // 0.5, which is 4.49, so 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * resolveAttribute with true follows references to the final value. Integer types, which
     * include colour literals, are returned directly. A string type is a reference to a resource
     * file, such as a colour state list, and is read through ContextCompat.getColor. Any other
     * type keeps the default, and any exception thrown while resolving leaves the default as well.
     */
    private static int resolveThemeColor(Context context, int resId, int defaultColor) {
        if (sTempValue == null) {
            sTempValue = new TypedValue();
        }
        int color = defaultColor;
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null && theme.resolveAttribute(resId, sTempValue, true)) {
                if (sTempValue.type >= TypedValue.TYPE_FIRST_INT && sTempValue.type <= TypedValue.TYPE_LAST_INT) {
                    color = sTempValue.data;
                } else if (sTempValue.type == TypedValue.TYPE_STRING) {
                    color = ContextCompat.getColor(context, sTempValue.resourceId);
                }
            }
        } catch (Exception e) {

        }
        return color;
    }

    public static int getWindowBackgroundColor(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.windowBackground, defaultColor);
    }

    public static int getTextColorPrimary(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.textColorPrimary, defaultColor);
    }

    public static int getTextColorSecondary(Context context, int defaultColor) {
        return resolveThemeColor(context, android.R.attr.textColorSecondary, defaultColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getPrimaryColor(Context context, int defaultColor) {
        // Both branches resolve the app's colorPrimary attribute, so the result does not depend on
        // the platform version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, R.attr.colorPrimary, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorPrimary, defaultColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getPrimaryDarkColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, R.attr.colorPrimaryDark, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorPrimaryDark, defaultColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAccentColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorAccent, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorAccent, defaultColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlNormalColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlNormal, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorControlNormal, defaultColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlActivatedColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlActivated, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorControlActivated, defaultColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlHighlightColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlHighlight, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorControlHighlight, defaultColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getButtonNormalColor(Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorButtonNormal, defaultColor);
        } else {
            return resolveThemeColor(context, R.attr.colorButtonNormal, defaultColor);
        }
    }

    /**
     * Always resolves the app's attribute, whatever the platform version.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getSwitchThumbNormalColor(Context context, int defaultColor) {
        return resolveThemeColor(context, R.attr.colorSwitchThumbNormal, defaultColor);
    }

    // Compat methods
    public static int getAttrType(TypedArray a, int index) {
        // TypedArray.getType exists only from API 21. Below that, peekValue returns the same type,
        // or 0 (TYPE_NULL) when the attribute is unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return a.getType(index);
        } else {
            TypedValue value = a.peekValue(index);
            return value == null ? 0 : value.type;
        }
    }

    public static CharSequence getStringOrDefault(TypedArray a, int index, CharSequence defValue) {
        // getString returns null when the attribute is missing or cannot be converted to text, and
        // that case falls back to defValue.
        String val = a.getString(index);
        return val != null ? val : defValue;
    }
}
