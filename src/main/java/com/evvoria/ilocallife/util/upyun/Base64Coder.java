package com.evvoria.ilocallife.util.upyun;

import android.util.Base64;

public class Base64Coder {

    private static final int LINE_LENGTH = 76;

    /**
     * Base64 in one line.
     */
    public static String encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP);
    }

    /**
     * Base64 in lines of 76 characters joined by "\n", with no trailing line break (a signature
     * fits on one line).
     */
    public static String encodeLines(byte[] in) {
        String s = encode(in);
        StringBuilder sb = new StringBuilder(s.length() + s.length() / LINE_LENGTH);
        for (int i = 0; i < s.length(); i += LINE_LENGTH) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(s, i, Math.min(s.length(), i + LINE_LENGTH));
        }
        return sb.toString();
    }
}
