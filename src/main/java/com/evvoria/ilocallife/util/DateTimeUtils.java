/*
 * Formats millisecond timestamps either as absolute dates in the default locale and time zone, or
 * as short relative texts for message lists and news items. Both relative formatters measure
 * against the current clock. The message formatter also compares calendar days through startOfDay
 * and years through sameYear, while the news formatter uses only elapsed time.
 */
package com.evvoria.ilocallife.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Durations in milliseconds; the L suffix makes the products long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatDate(long millis, String pattern) {
        // A fresh SimpleDateFormat is built on each call, so no formatter instance is shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * "刚刚", "n分钟前", then the time today, "昨天 HH:mm", "MM-dd HH:mm" this year, else the date.
     */
    public static String formatMessageLastTime(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // The diff >= 0 test keeps future timestamps out of the relative texts. For example, a
        // time 30 seconds ahead gives diff -30000 and is handled by the day comparison below.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            // For example, a diff of 150000 ms gives 150000 / 60000 = 2, so the text is "2分钟前".
            return diff / MINUTE + "分钟前";
        }
        // Compares local midnights rather than elapsed time, so 22:00 yesterday read at 09:00
        // today gives exactly one DAY, even though only 11 hours have passed.
        long days = startOfDay(now) - startOfDay(millis);
        if (days == 0) {
            return formatDate(millis, "HH:mm");
        }
        if (days == DAY) {
            return "昨天 " + formatDate(millis, "HH:mm");
        }
        return formatDate(millis, sameYear(now, millis) ? "MM-dd HH:mm" : "yyyy-MM-dd");
    }

    /**
     * "刚刚", "n分钟前", "n小时前", "n天前" within a week, then the date.
     */
    public static String formatNewsTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // There is no lower bound here, unlike formatMessageLastTime, so any future timestamp
        // gives "刚刚".
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division truncates, e.g. 5 h 40 min gives "5小时前".
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return formatDate(millis, "yyyy-MM-dd");
    }

    private static long startOfDay(long millis) {
        // Calendar.getInstance uses the default time zone, so the day boundary is local midnight.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static boolean sameYear(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }
}
