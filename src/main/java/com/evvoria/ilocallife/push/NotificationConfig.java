/*
 * Stores three user switches for chat message alerts (sound, vibration and notification) as
 * booleans in the private "app_config" preferences file. A switch that was never written reads as
 * true. getImMsgConfig folds the sound and vibration switches into a Notification defaults
 * bitmask, and the notification switch is read on its own.
 */
package com.evvoria.ilocallife.push;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvoria.ilocallife.app.App;

public class NotificationConfig {

    public static String PREF_APP_CONFIG = "app_config";

    private static String PREF_IM_MSG_VOICE = "im_chat_voice";
    private static String PREF_IM_MSG_VIBRATE = "im_chat_vibration";
    private static String PREF_IM_MSG_NOTIFICATION = "im_notification";

    public static void initPushConfig() {
    }

    /**
     * Example: with sound on and vibration off the result is DEFAULT_SOUND alone, and with both
     * off it is 0, so no default sound or vibration is asked for.
     */
    public static int getImMsgConfig() {
        int ret = 0;
        if (isVoiceEnabled()) {
            ret |= Notification.DEFAULT_SOUND;
        }
        if (isVibrateEnabled()) {
            ret |= Notification.DEFAULT_VIBRATE;
        }
        return ret;
    }

    /**
     * The file is looked up by name on every read and write, so all methods here share the same
     * stored values.
     */
    private static SharedPreferences getSharedPreferences() {
        return App.getApplication().getSharedPreferences(PREF_APP_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * The value comes back boxed, but getBoolean with a default never yields null here.
     */
    public static Boolean isVoiceEnabled() {
        return getSharedPreferences().getBoolean(PREF_IM_MSG_VOICE, true);
    }

    public static void setVoiceEnabled(boolean isVoiceEnabled) {
        // apply writes to disk in the background, but the new value is seen at once by the next
        // read in this process.
        getSharedPreferences().edit().putBoolean(PREF_IM_MSG_VOICE, isVoiceEnabled).apply();
    }

    public static Boolean isVibrateEnabled() {
        return getSharedPreferences().getBoolean(PREF_IM_MSG_VIBRATE, true);
    }

    public static void setVibrateEnabled(boolean isVibrateEnabled) {
        getSharedPreferences().edit().putBoolean(PREF_IM_MSG_VIBRATE, isVibrateEnabled).apply();
    }

    public static Boolean isImNotificationEnabled() {
        return getSharedPreferences().getBoolean(PREF_IM_MSG_NOTIFICATION, true);
    }

    public static void setImNotificationEnabled(boolean isImNotificationEnabled) {
        getSharedPreferences().edit().putBoolean(PREF_IM_MSG_NOTIFICATION, isImNotificationEnabled).apply();
    }

}
