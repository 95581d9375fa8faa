package com.evvoria.ilocallife.ui.im;

import static com.evvoria.ilocallife.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.ui.home.MainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @Test
    public void theMessageTabListsConversationsNewestFirstRefreshesAndOpensAChat() {
        UserInfo me = ImParty.signInApp();
        ImParty a = ImParty.other(), b = ImParty.other();
        a.sendText(me.getImId(), "from a");
        b.sendText(me.getImId(), "from b");
        b.sendText(me.getImId(), "from b again");
        waitFor(() -> TIMManager.getInstance().getConversation(TIMConversationType.C2C, b.user.getImId()).getUnreadMessageNum() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        waitFor(() -> b.nickname().equals(cell(main, 0, R.id.conversationName)) && a.nickname().equals(cell(main, 1, R.id.conversationName)));
        assertEquals("from b again", cell(main, 0, R.id.conversationLastMessage));
        assertEquals("2", cell(main, 0, R.id.conversationUnread));
        assertEquals("1", cell(main, 1, R.id.conversationUnread));

        a.sendText(me.getImId(), "a again");
        waitFor(() -> a.nickname().equals(cell(main, 0, R.id.conversationName)));
        assertEquals("a again", cell(main, 0, R.id.conversationLastMessage));
        assertEquals("2", cell(main, 0, R.id.conversationUnread));

        ((RecyclerView) main.findViewById(R.id.rcvConversations)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b.user.getImId(), chat.getStringExtra(ChatActivity.EXTRA_CHAT_IDENTIFY));
    }

    /** The text of a view in a row on the screen, after a layout pass. */
    private static String cell(MainActivity main, int row, int id) {
        RecyclerView list = main.findViewById(R.id.rcvConversations);
        if (list == null) return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
