/*
 * Checks how PushUtil turns IM messages into notifications. The first test signs the app in
 * through ImParty, has other parties send messages and reads notification id 1 on the "ilocallife"
 * channel: the title and text come from the sender and message, and the tap intent opens that
 * sender's chat. A second sender replaces the same notification, and after IM notifications are
 * turned off a new message is counted as unread while the notification stays unchanged. The second
 * test feeds an offline push straight to PushUtil and checks that it is posted on the same
 * channel.
 */
package com.evvoria.ilocallife.util;

import static com.evvoria.ilocallife.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.push.NotificationConfig;
import com.evvoria.ilocallife.ui.im.ChatActivity;
import com.evvoria.ilocallife.ui.im.ImParty;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
    /**
     * One NotificationManager per test instance, shared by both tests and by title().
     */
    private final NotificationManager notifications =
            (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void backgroundMessageIsNotifiedAsSetAndOpensItsChat() {
        // Set before any message arrives, so the channel read later reports no vibration.
        NotificationConfig.setVibrateEnabled(false);
        UserInfo me = ImParty.signInApp();
        ImParty peer = ImParty.other();
        peer.sendText(me.getImId(), "are you there");
        // Waits until exactly one notification has been posted for the first message.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("ilocallife", n.getChannelId());
        assertEquals(peer.user.getName(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("are you there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notifications.getNotificationChannel("ilocallife");
        assertFalse(channel.shouldVibrate());
        // Vibration is off but the channel still has a sound.
        assertNotNull(channel.getSound());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(peer.user.getImId(), open.getStringExtra(ChatActivity.EXTRA_CHAT_IDENTIFY));

        ImParty second = ImParty.other(); // its notification opens its own chat
        second.sendText(me.getImId(), "me too");
        // Waits until notification 1 carries the second sender's title, so a new sender reuses the
        // id instead of adding a notification.
        waitFor(() -> second.user.getName().contentEquals(title()));
        open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(second.user.getImId(), open.getStringExtra(ChatActivity.EXTRA_CHAT_IDENTIFY));

        NotificationConfig.setImNotificationEnabled(false); // 新消息通知 off
        peer.sendText(me.getImId(), "still there?");
        // A second unread message in the peer's conversation shows the message arrived even though
        // notifications are off.
        waitFor(() -> TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer.user.getImId()).getUnreadMessageNum() == 2);
        // The title still names the second sender, so the disabled setting kept notification 1
        // unchanged.
        assertEquals(second.user.getName(), title());
    }

    private CharSequence title() {
        return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    @Test
    public void anOfflinePushIsNotifiedOnItsChannel() {
        TIMOfflinePushNotification push = new TIMOfflinePushNotification();
        // Fills in the push's sender nickname and content through reflection before it is handed
        // to PushUtil.
        ReflectionHelpers.setField(push, "senderNickName", "Ann");
        ReflectionHelpers.setField(push, "content", "see you");
        PushUtil.Companion.getInstance().pushNotifyOffline(push);
        // The channel exists after an offline push, even in a test where no IM message came first.
        assertNotNull(notifications.getNotificationChannel("ilocallife"));
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
