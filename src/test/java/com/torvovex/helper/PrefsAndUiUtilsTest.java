/*
 * Covers static helpers. These include a prefs wrapper backed by the config_switch file, dp and px
 * conversion at hdpi density, view id generation, screen and navigation bar heights, theme colour
 * reads, and relative and absolute time formatting. Where possible, results are checked against
 * values read straight from the platform, such as the raw prefs file or the system navigation bar
 * dimension.
 */
package com.torvovex.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.common.cliplib.util.SharedPrefsUtil;
import com.common.cliplib.util.UiUtils;
import com.torvovex.helper.utils.ThemeUtils;
import com.torvovex.helper.utils.TimeUtils;
import com.torvovex.helper.utils.ViewUtils;

import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndUiUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedPrefsUtilKeepsEveryTypeInConfigSwitch() {
        SharedPrefsUtil.put("i", 5);
        SharedPrefsUtil.put("b", true);
        SharedPrefsUtil.put("l", 7L);
        SharedPrefsUtil.put("f", 1.5f);
        SharedPrefsUtil.put("s", "券");
        SharedPrefsUtil.put("set", Collections.singleton("x"));
        // The type name is matched regardless of case (INT, Float). An unrecognised type such as
        // double returns null, and so does a missing key.
        assertEquals("5", SharedPrefsUtil.getValueAsString("i", "INT"));
        assertEquals("true", SharedPrefsUtil.getValueAsString("b", "boolean"));
        assertEquals("7", SharedPrefsUtil.getValueAsString("l", "long"));
        assertEquals("1.5", SharedPrefsUtil.getValueAsString("f", "Float"));
        assertEquals("券", SharedPrefsUtil.getValueAsString("s", "string"));
        assertNull(SharedPrefsUtil.getValueAsString("i", "double"));
        assertNull(SharedPrefsUtil.getValueAsString("none", "int"));
        assertEquals(Collections.singleton("x"), SharedPrefsUtil.getStringSet("set", null));
        // Reading the raw config_switch file proves the helper stores values there.
        assertEquals(5, app.getSharedPreferences("config_switch", 0).getInt("i", 0));

        SharedPrefsUtil.remove("i");
        assertFalse(SharedPrefsUtil.contains("i"));
        assertTrue(SharedPrefsUtil.contains("b"));
        app.getSharedPreferences("config_switch", 0).edit().putString("other", "o").commit();
        // clear also drops keys written to the file outside the helper.
        SharedPrefsUtil.clear();
        assertFalse(SharedPrefsUtil.contains("other"));
        assertFalse(SharedPrefsUtil.contains("b"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void uiUtilsAndViewUtilsConvertAndMeasure() {
        // At hdpi density (1.5), 3 dp is 4.5 px, which UiUtils turns into 4 while ThemeUtils turns
        // it into 5. 1.5 dp is 2.25 px, giving 2, and 3 px converts back to 2 dp.
        assertEquals(4, UiUtils.dpToPx(3));
        assertEquals(2, ViewUtils.dpToPx(1.5f));
        assertEquals(5, ThemeUtils.dpToPx(app, 3));
        assertEquals(2f, UiUtils.pxToDp(3), 0.001f);
        assertFalse(UiUtils.containsInt(null, 1));
        assertTrue(UiUtils.containsInt(new int[]{1, 2}, 2));
        assertFalse(ViewUtils.containsValue(new int[]{1, 2}, 3));
        int id = UiUtils.generateViewId();
        // Generated ids must be positive, at most 0x00FFFFFF, and differ between the two helpers'
        // successive calls.
        assertTrue(id > 0 && id <= 0x00FFFFFF && ViewUtils.generateViewId() != id);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Before the real height is raised, the real and default heights match, so no navigation
        // bar height is reported.
        assertEquals(0, UiUtils.getNavigationBarHeight(activity));
        assertEquals(height, ViewUtils.getFullScreenHeight(activity));
        // The real height grows by 72, yet the expected values come from the system
        // navigation_bar_height dimension, not from that 72-pixel difference.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(height + 72);
        int bar = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android"));
        assertEquals(height + bar, UiUtils.getFullScreenHeight(activity));
        assertEquals(bar, ViewUtils.getNavigationBarHeight(activity));
    }

    @Test
    public void themeUtilsReadsTheAppTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the fallback. The plain device theme at the end lacks the app's
        // colour attributes, so it gets back 1.
        assertEquals(0xFFD84315, ThemeUtils.getPrimaryColor(activity, 1));
        assertEquals(0xFFBF360C, ThemeUtils.getPrimaryDarkColor(activity, 1));
        // colour state lists whose items refer to theme attributes
        assertEquals(0xDE000000, ThemeUtils.getTextColorPrimary(activity, 1));
        assertEquals(0x99000000, ThemeUtils.getTextColorSecondary(activity, 1));
        assertEquals(0x99000000, ThemeUtils.getControlNormalColor(activity, 1));
        Context plain = new ContextThemeWrapper(app, android.R.style.Theme_DeviceDefault);
        assertEquals(1, ThemeUtils.getPrimaryColor(plain, 1));
    }

    @Test
    public void timeUtilsFormatsAndCompares() {
        // now is taken once, and the 5-second margins keep each case clear of the helper's own
        // later clock read.
        long now = System.currentTimeMillis();
        long minute = 60_000L, day = 24 * 60 * minute;
        assertEquals("刚刚", TimeUtils.formatRelativeTime(now + minute));
        // A future time and anything under three minutes old share one label, and just over three
        // minutes gives a minute count.
        assertEquals("刚刚", TimeUtils.formatRelativeTime(now - 3 * minute + 5000));
        assertEquals("3分钟前", TimeUtils.formatRelativeTime(now - 3 * minute - 5000));
        assertEquals("2小时前", TimeUtils.formatRelativeTime(now - 120 * minute - 5000));
        // 125 minutes gives 2 hours, 29 days stays in days, 31 days becomes 1 month, and 361 days
        // already counts as 1 year.
        assertEquals("29天前", TimeUtils.formatRelativeTime(now - 29 * day));
        assertEquals("1月前", TimeUtils.formatRelativeTime(now - 31 * day));
        assertEquals("1年前", TimeUtils.formatRelativeTime(now - 361 * day));

        // GregorianCalendar months start at 0, so this is 2 January 2018 at 03:04 local time,
        // formatted as year, month, day then hour and minute.
        assertEquals("20180102 03:04", TimeUtils.formatDateTime(new GregorianCalendar(2018, 0, 2, 3, 4).getTimeInMillis()));
        assertTrue(TimeUtils.isSameDay(now));
        assertFalse(TimeUtils.isSameDay(now - day));
        // end is the last instant of today, and one millisecond later falls on the next day.
        long end = now + TimeUtils.millisUntilEndOfDay(now);
        assertTrue(TimeUtils.isSameDay(end));
        assertFalse(TimeUtils.isSameDay(end + 1));
    }
}
