/*
 * Static helpers for reading and writing typed values in a single private SharedPreferences file,
 * plus a lazily created instance that stores the soft keyboard height. Each put uses commit, so it
 * blocks until the write finishes and returns whether it succeeded. Each get without a default
 * returns -1 for numbers, null for strings and false for booleans when the key is missing. The
 * public DEBUG flag is read by App when it sets up Bugly.
 */
package com.evvoria.ilocallife.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvoria.ilocallife.R;

/**
 * 配置文件
 */

public class AppConfig {
    /**
     * Public and mutable; it must be set before App.onCreate for Bugly to see it.
     */
    public static boolean DEBUG = false;

    private static final String CONFIG_NAME = "ilocallife_config";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppConfig sAppConfig;

    /**
     * 软键盘高度
     */
    private static final String PRE_KEYBOARD_HEIGHT = "keyboardHeight";


    public static AppConfig getInstance() {
        if (sAppConfig == null) {
            sAppConfig = new AppConfig();
        }
        return sAppConfig;
    }

    /**
     * Returns the stored height if present, otherwise the pixel size of the
     * default_soft_keyboard_height dimension, resolved on every call.
     */
    public int getSoftKeyboardHeight() {
        int softKeyboardHeight = App.getInstance().getResources().getDimensionPixelSize(R.dimen.default_soft_keyboard_height);
        return AppConfig.getInt(App.getInstance(), PRE_KEYBOARD_HEIGHT, softKeyboardHeight);
    }

    /**
     * Written through putInt, so the call blocks until the value is committed.
     */
    public void setSoftKeyboardHeight(int softKeyboardHeight) {
        AppConfig.putInt(App.getInstance(), PRE_KEYBOARD_HEIGHT, softKeyboardHeight);
    }


    /**
     * commit writes synchronously and returns false if the write failed; calling it on the main
     * thread blocks it for the disk write.
     */
    public static boolean putString(Context mContext, String name, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putString(name, value);
        return localEditor.commit();
    }

    public static String getString(Context mContext, String name) {
        // A missing key returns null.
        return getString(mContext, name, null);
    }

    public static String getString(Context mContext, String name, String defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(name, defaultValue);
    }

    public static boolean putInt(Context mContext, String name, int value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putInt(name, value);
        return localEditor.commit();
    }

    public static int getInt(Context mContext, String name) {
        // A stored -1 and a missing key both return -1, so callers cannot tell them apart.
        return getInt(mContext, name, -1);
    }

    public static int getInt(Context mContext, String name, int defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(name, defaultValue);
    }

    public static boolean putLong(Context mContext, String name, long value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putLong(name, value);
        return localEditor.commit();
    }

    public static long getLong(Context mContext, String name) {
        // Missing key returns -1, the same as a stored -1.
        return getLong(mContext, name, -1);
    }

    public static long getLong(Context mContext, String name, long defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong(name, defaultValue);
    }

    public static boolean putFloat(Context mContext, String name, float value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putFloat(name, value);
        return localEditor.commit();
    }

    public static float getFloat(Context mContext, String name) {
        // Missing key returns -1.0f.
        return getFloat(mContext, name, -1);
    }

    public static float getFloat(Context mContext, String name, float defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(name, defaultValue);
    }

    public static boolean putBoolean(Context mContext, String name, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = sharedPreferences.edit();
        localEditor.putBoolean(name, value);
        return localEditor.commit();
    }

    public static boolean getBoolean(Context mContext, String name) {
        // Missing key returns false, the same as a stored false.
        return getBoolean(mContext, name, false);
    }

    public static boolean getBoolean(Context mContext, String name, boolean defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(CONFIG_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(name, defaultValue);
    }

}
