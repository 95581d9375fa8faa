/*
 * Shows Android status-bar notifications for incoming IM messages. A single instance is created
 * eagerly and registers itself with MessageEvent when it is built. Each TIMMessage that event
 * reports goes through update to pushNotify, which filters the message, picks a title and a target
 * screen, makes sure the notification channel exists, and posts the notification.
 * pushNotifyOffline does the same for offline push payloads but opens the app's launch screen
 * instead. Both paths post under one shared id, so each new notification replaces the last one,
 * and reset removes it.
 */
package com.evvoria.ilocallife.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.SystemClock
import android.support.v4.app.NotificationCompat

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.App
import com.evvoria.ilocallife.im.event.MessageEvent
import com.evvoria.ilocallife.im.model.CustomMessage
import com.evvoria.ilocallife.im.model.Message
import com.evvoria.ilocallife.im.model.MessageFactory
import com.evvoria.ilocallife.push.NotificationChannelCompat
import com.evvoria.ilocallife.push.NotificationConfig
import com.evvoria.ilocallife.ui.home.MainActivity
import com.evvoria.ilocallife.ui.im.ChatActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMGroupReceiveMessageOpt
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMOfflinePushNotification

import java.util.Observable
import java.util.Observer

class PushUtil private constructor() : Observer {
    /**
     * Both notify paths and reset use this id. Reusing id 1 means this class shows at most one
     * notification at a time.
     */
    private val pushId = 1

    /**
     * This runs once, when the companion creates instance, so message events reach update without
     * any other setup call.
     */
    init {
        MessageEvent.getInstance().addObserver(this)
    }

    private fun pushNotify(msg: TIMMessage?) {
        // Nothing is shown while the user has turned new-message notifications off.
        if (msg == null || !NotificationConfig.isImNotificationEnabled()) {
            return
        }

        // While the app is in the foreground, no notification is posted.
        if (Foreground.get().isForeground()) {
            return
        }

        // Only group and one-to-one chats produce notifications; any other conversation type is
        // dropped.
        if (msg.conversation.type != TIMConversationType.Group && msg.conversation.type != TIMConversationType.C2C) {
            return
        }

        // The user's own messages are skipped, as are messages from groups set to receive without
        // notifying.
        if (msg.isSelf || msg.recvFlag === TIMGroupReceiveMessageOpt.ReceiveNotNotify) return

        // Custom messages, and messages the factory maps to null, produce no notification.
        val message: Message? = MessageFactory.getMessage(msg)
        if (message is CustomMessage) return

        val senderStr: String
        if (null == message) return
        // The title uses the best available name. One-to-one chats use the sender's nickname and
        // groups use the member profile's user field. Each falls back to message.sender when the
        // profile or the field is null.
        if (msg.conversation.type == TIMConversationType.C2C) {
            senderStr = if (msg.senderProfile != null) {
                msg.senderProfile.nickName ?: message.sender
            } else {
                message.sender
            }
        } else {

            senderStr = if (msg.senderGroupMemberProfile != null) {
                msg.senderGroupMemberProfile.user ?: message.sender
            } else {
                message.sender
            }
        }
        val contentStr = message.summary;
        val ticker = getPushTicker(senderStr, contentStr);

        val mNotificationManager = App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        // default notification sound
        val DEFAULT_RING = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The builder uses the shared channel id. On Android 8.0 and later the channel created
        // next decides sound and vibration; the builder's defaults and sound apply on older
        // versions.
        val builder = NotificationCompat.Builder(App.getContext(), NotificationChannelCompat.DEFAULT_CHANNEL_ID)

        createChannel(mNotificationManager)

        val intentResult: Intent

        // One-to-one notifications open that chat through its peer and type extras, while group
        // notifications open the main screen. CLEAR_TOP together with SINGLE_TOP brings an
        // existing instance of the target activity to the front instead of stacking a new one.
        if (msg.conversation.type == TIMConversationType.C2C) {
            intentResult = Intent(App.getContext(), ChatActivity::class.java)
            intentResult.putExtra("identify", msg.conversation.peer)
            intentResult.putExtra("type", msg.conversation.type)
            intentResult.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } else {
            intentResult = Intent(App.getContext(), MainActivity::class.java)
            intentResult.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // One notification at a time, so its intent is updated to open the chat just notified.
        val resultPendingIntent = PendingIntent.getActivity(App.getContext(), 0, intentResult, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        builder.setContentTitle(senderStr)//设置通知栏标题
                .setContentText(contentStr)
                .setContentIntent(resultPendingIntent)
                .setTicker(ticker) //通知首次出现在通知栏，带上升动画效果的
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationConfig.getImMsgConfig())
                .setSmallIcon(R.drawable.mipush_small_notification)// 设置通知小ICON


        // With voice turned off, only what getImMsgConfig supplies through setDefaults is applied.
        if (NotificationConfig.isVoiceEnabled()) {
            builder.setSound(DEFAULT_RING);
        }

        mNotificationManager?.notify(pushId, builder.build())
    }

    /**
     * 兼容8.0的的通知机制: the "ilocallife" channel, with sound and vibration as the settings say.
     */
    private fun createChannel(mNotificationManager: NotificationManager?) {
        // default notification sound
        val DEFAULT_RING = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Notification channels exist only from API 26, so below that version this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                // This runs before every notification. Once a channel with this id exists, the
                // platform keeps its importance, sound and vibration, so later changes to these
                // settings apply only when the channel is first created.
                val channel = NotificationChannel(NotificationChannelCompat.DEFAULT_CHANNEL_ID,
                        NotificationChannelCompat.DEFAULT_CHANNEL_DESC,
                        NotificationManager.IMPORTANCE_HIGH)
                channel.description = "亿兔同城推送频道";
                channel.enableLights(true);
                channel.lightColor = Color.RED;

                val isVibrate = NotificationConfig.isVibrateEnabled()
                // Setting a pattern turns vibration on, so the setting is applied after it.
                channel.vibrationPattern = VIBRATION_PATTERN;
                channel.enableVibration(isVibrate);
                val isVoice = NotificationConfig.isVoiceEnabled()
                if (isVoice) {
                    channel.setSound(DEFAULT_RING, AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                            .build());
                }
                // Launcher badges are turned off for this channel.
                channel.setShowBadge(false)
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Entry point for offline push payloads. Unlike pushNotify, it skips the foreground,
     * conversation and sender checks and uses the payload's nickname and content as given.
     */
    fun pushNotifyOffline(notification: TIMOfflinePushNotification) {
        if (!NotificationConfig.isImNotificationEnabled()) return
        val app = App.getInstance()

        val ticker = getPushTicker(notification.senderNickName, notification.content);

        val builder = NotificationCompat.Builder(App.getContext(), NotificationChannelCompat.DEFAULT_CHANNEL_ID)
                .setContentTitle(notification.senderNickName)//设置通知栏标题
                .setContentText(notification.content)
                .setTicker(ticker) //通知首次出现在通知栏，带上升动画效果的
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationConfig.getImMsgConfig())
                .setSmallIcon(R.drawable.mipush_small_notification)// 设置通知小ICON

        // A sound supplied by the payload takes priority; otherwise the system default
        // notification sound is used.
        if (NotificationConfig.isVoiceEnabled()) {
            if (notification.sound != null) {
                builder.setSound(notification.sound);
            } else {
                val RING = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                builder.setSound(RING);
            }
        }

        val context = app.applicationContext
        val intent = context.packageManager.getLaunchIntentForPackage(app.packageName)
        // The request code comes from uptime truncated to an Int, so successive calls usually get
        // distinct PendingIntents. The intent opens the app's launch activity.
        builder.setContentIntent(PendingIntent.getActivity(app, SystemClock.uptimeMillis().toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        val notificationManager = app.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        createChannel(notificationManager)
        notificationManager?.notify(pushId, builder.build())
    }


    /**
     * Joins the two parts with a colon and no space, so sender "a" with content "b" gives "a:b".
     */
    private fun getPushTicker(sender: String, content: String): String {
        return "$sender:$content";
    }

    /**
     * Cancels whatever notification is currently posted under pushId, from either path.
     */
    fun reset() {
        val mNotificationManager = App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        mNotificationManager?.cancel(pushId);
    }

    /**
     * Observer callback from MessageEvent. Any other observable, or data that is null or not a
     * TIMMessage, is ignored.
     */
    override fun update(observable: Observable, data: Any?) {
        if (observable is MessageEvent) {
            if (data != null && data is TIMMessage) {
                pushNotify(data)
            }
        }
    }

    companion object {
        private const val TAG = "PushUtil"
        private var pushNum = 0

        fun resetPushNum() {
            pushNum = 0
        }

        //震动
        val VIBRATION_PATTERN = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

        /**
         * Created eagerly when the companion is first accessed, which also runs the init block and
         * registers the observer.
         */
        private var instance = PushUtil()

        fun getInstance(): PushUtil {
            return instance
        }

        fun init() {

        }
    }
}
