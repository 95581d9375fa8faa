/*
 * Constants for the default notification channel id and its user-facing description.
 */
package com.evvoria.ilocallife.push;

public class NotificationChannelCompat {
    public final static String DEFAULT_CHANNEL_ID = "ilocallife";
    public final static String DEFAULT_CHANNEL_DESC = "重要消息推送";
}
