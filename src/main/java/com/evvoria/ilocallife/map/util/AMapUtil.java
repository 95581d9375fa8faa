package com.evvoria.ilocallife.map.util;

import java.util.Locale;

/**
 * Texts for route results: durations and distances in the units a walker reads.
 */
public class AMapUtil {

    /**
     * 90 gives "1分钟", 3900 gives "1小时5分钟"; under a minute stays in seconds.
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * 850 gives "850米", 1234 gives "1.2公里".
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            return String.format(Locale.US, "%.1f公里", lenMeter / 1000f);
        }
        return lenMeter + "米";
    }
}
