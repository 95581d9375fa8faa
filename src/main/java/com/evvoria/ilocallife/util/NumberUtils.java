package com.evvoria.ilocallife.util;

import java.util.Locale;

public class NumberUtils {

    /**
     * An amount in fen as yuan with two decimals, e.g. 1250 gives "12.50".
     */
    public static String formatYuanMoney(long fen) {
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }
}
