/*
 * Time helpers built on Calendar in the default time zone and locale: time left until the end of
 * the current day, an absolute timestamp string, a relative past-time label, and a same-day test
 * against now.
 */
package com.torvovex.helper.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long millisUntilEndOfDay(long timeMillis) {
        // The end of day is always today's 23:59:59.999, not the end of timeMillis's day, so a
        // later timeMillis gives a negative result; timeMillis at 23:00:00.000 today returns
        // 3,599,999.
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        endOfDay.set(Calendar.MILLISECOND, 999);
        return endOfDay.getTimeInMillis() - timeMillis;
    }

    public static String formatDateTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        Date datetime = calendar.getTime();
        // The pattern gives eight date digits, a space, then 24-hour hours and minutes; a new
        // formatter per call means calls share no formatter state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        return dateFormat.format(datetime);
    }

    public static String formatRelativeTime(long timeMillis) {
        final long ONE_MINUTE = 60 * 1000L;
        final long ONE_HOUR = 60 * ONE_MINUTE;
        final long ONE_DAY = 24 * ONE_HOUR;
        // Months are fixed at 30 days and years at 12 such months, 360 days.
        final long ONE_MONTH = 30 * ONE_DAY;
        final long ONE_YEAR = 12 * ONE_MONTH;
        long diff = System.currentTimeMillis() - timeMillis;
        // Differences up to three minutes keep this label, and so do future times, which give a
        // negative diff.
        String resultString = "刚刚";
        // Counts are truncated: 90 minutes is 5,400,000 ms, falls in the hour band and gives 1,
        // while exactly one hour stays in the minute band as 60.
        if (3 * ONE_MINUTE < diff && diff <= ONE_HOUR) {
            resultString = diff / ONE_MINUTE + "分钟前";
        } else if (ONE_HOUR < diff && diff <= ONE_DAY) {
            resultString = diff / ONE_HOUR + "小时前";
        } else if (ONE_DAY < diff && diff <= ONE_MONTH) {
            resultString = diff / ONE_DAY + "天前";
        } else if (ONE_MONTH < diff && diff <= ONE_YEAR) {
            resultString = diff / ONE_MONTH + "月前";
        } else if (ONE_YEAR < diff) {
            resultString = diff / ONE_YEAR + "年前";
        }
        return resultString;
    }

    public static boolean isSameDay(long timeMillis) {
        Calendar calendarNow = Calendar.getInstance();
        int nowYear = calendarNow.get(Calendar.YEAR);
        int nowMonth = calendarNow.get(Calendar.MONTH);
        int nowDay = calendarNow.get(Calendar.DAY_OF_MONTH);
        // Today's fields must be read before the same calendar is reused for timeMillis.
        calendarNow.setTimeInMillis(timeMillis);
        int datetimeYear = calendarNow.get(Calendar.YEAR);
        int datetimeMonth = calendarNow.get(Calendar.MONTH);
        int datetimeDay = calendarNow.get(Calendar.DAY_OF_MONTH);
        return nowYear == datetimeYear && nowMonth == datetimeMonth && nowDay == datetimeDay;
    }
}
