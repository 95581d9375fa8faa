package com.evvoria.ilocallife.util;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    public static String formatInt(int value) {
        return String.valueOf(value);
    }

    /**
     * Counts from 10000 on read as tens of thousands, e.g. 12345 gives "1.2万".
     */
    public static String formatSocialCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /**
     * False for null, empty or whitespace-only text.
     */
    public static boolean isValidContent(String content) {
        return content != null && content.trim().length() > 0;
    }

    public static String trimContent(String content) {
        return content == null ? null : content.trim();
    }

    /**
     * An id is valid when it is set and not "0".
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !"0".equals(id);
    }
}
