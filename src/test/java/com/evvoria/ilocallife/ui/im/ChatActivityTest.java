/*
 * Robolectric tests drive ChatActivity and the screens that lead into it against the test server.
 * Before each test a fresh app user signs in to the API and IM, and a second user (peer) gets its
 * own relay session. The peer sends messages through the relay, and its relay history (read by
 * sent and elem) shows what the app actually delivered. Sending, receiving and paging are
 * asynchronous, so most checks poll with waitFor. row and cell lay a list out before reading its
 * children, and menu opens a row's context menu as a long press would.
 */
package com.evvoria.ilocallife.ui.im;

import static com.evvoria.ilocallife.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.im.ImagePreviewActivity;
import com.evvoria.ilocallife.im.model.Message;
import com.evvoria.ilocallife.ui.help.HelpDetailsActivity;
import com.evvoria.ilocallife.ui.home.MainActivity;
import com.evvoria.ilocallife.ui.login.LoginActivity;
import com.evvoria.ilocallife.ui.user.UserInfoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private UserInfo me;
    private ImParty peer;
    /**
     * Set by open and reassigned on each call, so close tears down only the last activity a test
     * opened.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;

    @Before
    public void signIn() {
        // Starts the test server and signs in a new phone number, first through the API and then
        // to IM.
        me = ImParty.signInApp();
        // A second registered user whose relay session plays the other side of the chat.
        peer = ImParty.other();
    }

    @After
    public void close() {
        // Skipped when no chat was opened, or when the tracked activity is already destroyed.
        if (controller != null && !chat.isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void fromAProfileShowsTheNicknameAndPagedHistoryAndMarksItRead() {
        // 25 messages span more than one page: the first load shows the newest 20 (m6 to m25), and
        // reaching the top loads the remaining 5.
        for (int i = 1; i <= 25; i++) peer.sendText(me.getImId(), "m" + i);
        // Waiting for the unread count makes sure all 25 have arrived before the chat opens.
        waitFor(() -> unread() == 25);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userId", "" + peer.user.getUserId())).setup().get();
        profile.findViewById(R.id.btnChat).performClick();
        // Opens the chat with the exact intent the profile's chat button started, so the extras it
        // sets are the ones under test.
        open(shadowOf(profile).getNextStartedActivity());
        waitFor(() -> peer.user.getName().contentEquals(chat.getTitle()) && list().getCount() == 20);
        assertEquals("m6", text(0));
        assertEquals("m25", text(19));
        scrollToTop();
        waitFor(() -> list().getCount() == 25);
        assertEquals("m1", text(0));
        controller.pause();
        assertEquals(0, unread()); // at once: the conversation list reads it on return

        controller.resume(); // the refresh on leaving reloaded the newest page
        waitFor(() -> list().getCount() == 20);
        scrollToTop();
        controller.pause(); // a refresh while the older page is still on its way
        controller.resume();
        // After the interrupted load the list must hold exactly the newest page in order, so the
        // older page's late reply must not be appended to it.
        waitFor(() -> list().getCount() == 20 && "m6".equals(text(0)) && "m25".equals(text(19)));
    }

    @Test
    public void textShowsSendingThenSentAndAFailedOneIsResent() {
        open(null);
        type("hello");
        // Checked before any waiting: a row shows its sending indicator as soon as it is sent.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.sending).getVisibility());
        waitFor(() -> row(0).findViewById(R.id.sending).getVisibility() == View.GONE);
        // The peer's newest message carries the typed text, so it really reached the relay.
        assertEquals("hello", elem().get("text").getAsString());

        // With IM logged out, the next send has to fail and mark its row with the error icon.
        TIMManager.getInstance().logout(null);
        waitFor(() -> TIMManager.getInstance().getLoginUser() == null);
        type("again");
        waitFor(() -> row(1).findViewById(R.id.sendError).getVisibility() == View.VISIBLE);
        // Signs back in before resending, so that the resend can succeed.
        ImParty.signInIm(me);
        AlertDialog menu = menu(1);
        // A failed own message offers delete and resend. Item 1 is resend.
        assertEquals("[删除, 重发]", items(menu));
        shadowOf(menu).clickOnItem(1);
        // Two messages in the peer's history are hello and the resent again. The failed attempt
        // never reached the relay.
        waitFor(() -> sent() == 2);
    }

    @Test
    public void picturesFilesVideoAndVoiceGoOutOversizeOrShortRefused() throws Exception {
        open(null);
        Intent pick = started(R.id.btn_image);
        // A picked picture first goes to ImagePreviewActivity, whose request is read on the next
        // line.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("p.png", 1000))));
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        ((CheckBox) p.findViewById(R.id.preview_ori)).setChecked(true);
        p.findViewById(R.id.preview_send).performClick();
        // Hands the preview's own result code and data back to the chat, as the platform would.
        shadowOf(chat).receiveResult(preview, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        waitFor(() -> sent() == 1);
        assertEquals(0, elem().get("level").getAsInt());
        // 10 MiB plus one byte, a single byte over the limit.
        File big = file("big.bin", 10 * 1024 * 1024 + 1);
        // The preview request is replayed with only a path extra, so the size check on the preview
        // result path refuses it with a toast.
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("path", big.getPath()));
        assertEquals("文件不能超过10M", ShadowToast.getTextOfLatestToast());
        Intent get = started(R.id.btn_file);
        shadowOf(chat).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        // The same oversize file picked as a file is refused as well: the count stays at 1.
        assertEquals(1, sent());
        shadowOf(chat).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("a.txt", 10))));
        waitFor(() -> sent() == 2);
        // The video result carries its path and a duration of 3, and it goes out as a UGC element.
        shadowOf(chat).receiveResult(started(R.id.btn_video), Activity.RESULT_OK,
                new Intent().putExtra("videoPath", file("v.mp4", 100).getPath()).putExtra("duration", 3L));
        waitFor(() -> sent() == 3);
        assertEquals("UGC", elem().get("type").getAsString());

        // Switches the input to voice, so that touches reach the talk panel.
        chat.findViewById(R.id.btn_voice).performClick();
        // A zero-length hold is below the minimum and is refused with a toast.
        hold(0);
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        hold(1100);
        waitFor(() -> sent() == 4);
        assertEquals(1, elem().get("duration").getAsInt());
    }

    @Test
    public void peerMessagesAppearAndTypingShowsInTheTitle() {
        open(null);
        waitFor(() -> peer.user.getName().contentEquals(chat.getTitle()));
        // Typing goes as an online-only custom message, and the title switches to the typing
        // notice.
        peer.sendTyping(me.getImId());
        waitFor(() -> "对方正在输入…".contentEquals(chat.getTitle()));
        peer.sendText(me.getImId(), "hi there");
        waitFor(() -> list().getCount() == 1);
        assertEquals("hi there", text(0));
        peer.sendVideo(me.getImId(), "cover".getBytes());
        waitFor(() -> list().getCount() == 2);
        ImageView cover = (ImageView) ((ViewGroup) row(1).findViewById(R.id.leftMessage)).getChildAt(0);
        waitFor(() -> cover.getTag() != null); // Glide's request, once the fetched cover loads
        // Three seconds of main-looper clock pass, after which the title must be the nickname
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(peer.user.getName(), chat.getTitle().toString());
    }

    @Test
    public void theMenuDeletesSavesAndRevokes() throws Exception {
        // The peer's file arrives before the chat opens, so row 0 is that file and row 1 will be
        // the app's oops.
        peer.sendFile(me.getImId(), "notes.txt", "file body".getBytes());
        waitFor(() -> unread() == 1);
        open(null);
        type("oops");
        // Waits until oops has finished sending, so that its menu is the one for a sent message.
        waitFor(() -> list().getCount() == 2 && row(1).findViewById(R.id.sending).getVisibility() == View.GONE);
        AlertDialog menu = menu(0);
        // A received file offers delete and save. Item 1 saves it.
        assertEquals("[删除, 保存]", items(menu));
        shadowOf(menu).clickOnItem(1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the saved prefix followed by the path. Stripping the prefix leaves a path
        // whose contents must match what the peer uploaded.
        String saved = ShadowToast.getTextOfLatestToast().replace("已保存到", "");
        assertEquals("file body", new String(Files.readAllBytes(new File(saved).toPath())));

        menu = menu(1);
        // The app's own sent message offers revoke in place of save.
        assertEquals("[删除, 撤回]", items(menu));
        shadowOf(menu).clickOnItem(1);
        waitFor(() -> "你撤回了一条消息".contentEquals(((TextView) row(1).findViewById(R.id.systemMessage)).getText()));
        // The revoke reaches the relay: the peer's copy is flagged revoked.
        assertTrue(peer.history(me.getImId()).get(0).getAsJsonObject().get("revoked").getAsBoolean());

        // Deleting the file row removes it from the list at once. The app user's own relay history
        // then drops to one message, so the deletion reaches the relay as well.
        shadowOf(menu(0)).clickOnItem(0);
        assertEquals(1, list().getCount());
        waitFor(() -> ImParty.as(me).history(peer.user.getImId()).size() == 1);
    }

    @Test
    public void textLeftInTheBoxIsADraft() {
        open(null);
        ((EditText) chat.findViewById(R.id.input)).setText("half typed");
        // Runs the full teardown so that the draft is kept, and the reopened chat with the same
        // peer shows it.
        controller.pause().stop().destroy();
        open(null);
        assertEquals("half typed", ((EditText) chat.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void aNotificationForAnotherChatOpensIt() {
        open(null);
        ImParty other = ImParty.other();
        // A new intent for a different chat finishes this one and starts a chat for the new id.
        controller.newIntent(chatIntent(other.user.getImId()));
        assertTrue(chat.isFinishing());
        assertEquals(other.user.getImId(), shadowOf(chat).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_CHAT_IDENTIFY));
    }

    @Test
    public void theMessageTabListsConversationsNewestFirstRefreshesAndOpensOne() {
        ImParty b = ImParty.other();
        peer.sendText(me.getImId(), "from a");
        b.sendText(me.getImId(), "from b");
        b.sendText(me.getImId(), "from b again");
        waitFor(() -> unread(b) == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // cell returns null until the tab's list exists, so the wait polls until b (the newest
        // sender) is on top and peer is below.
        waitFor(() -> b.user.getName().equals(cell(main, 0, R.id.conversationName)) && peer.user.getName().equals(cell(main, 1, R.id.conversationName)));
        assertEquals("from b again", cell(main, 0, R.id.conversationLastMessage));
        assertEquals("2", cell(main, 0, R.id.conversationUnread));
        peer.sendText(me.getImId(), "a again");
        // A new message from peer moves its conversation to the top. Its unread count is now 2
        // (from a, a again).
        waitFor(() -> peer.user.getName().equals(cell(main, 0, R.id.conversationName)));
        assertEquals("2", cell(main, 0, R.id.conversationUnread));
        ((RecyclerView) main.findViewById(R.id.rcvConversations)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(b.user.getImId(), shadowOf(main).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_CHAT_IDENTIFY));
    }

    @Test
    public void fromAHelpAVisitorIsAskedToSignIn() {
        UserInfoManager.logout();
        UserInfoManager.getInstance().setCurrentPosition(new LatLng(30.29, 120.2));
        HelpDetailsActivity help = Robolectric.buildActivity(HelpDetailsActivity.class,
                new Intent().putExtra("helpId", 1L)).setup().get();
        // Fills the details straight from JSON with peer as creator, so the chat button has
        // someone to reach. Gson accepts the unquoted keys.
        help.updateHelpViews(new Gson().fromJson("{id:1,creatorId:" + peer.user.getUserId() + ",status:0,lat:30.2,lng:120.2}", HelpInfo.class));
        help.findViewById(R.id.btn_chat).performClick();
        // A visitor is sent to the login screen instead of a chat.
        assertEquals(LoginActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent started(int button) {
        chat.findViewById(button).performClick();
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private Intent chatIntent(String identify) {
        // C2C is a one-to-one conversation, with the given IM id as the other party.
        return new Intent(App.getContext(), ChatActivity.class).putExtra(ChatActivity.EXTRA_CHAT_IDENTIFY, identify)
                .putExtra(ChatActivity.EXTRA_CHAT_TYPE, TIMConversationType.C2C);
    }

    private void open(Intent intent) {
        // A null intent opens the default chat with peer.
        controller = Robolectric.buildActivity(ChatActivity.class, intent != null ? intent : chatIntent(peer.user.getImId())).setup();
        chat = controller.get();
        // Runs work that creation posted to the main thread before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long unread(ImParty... of) {
        // The varargs let callers write unread() for peer or unread(b) for another party.
        String id = (of.length > 0 ? of[0] : peer).user.getImId();
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, id).getUnreadMessageNum();
    }

    /** Lays a list out as on screen. */
    private static <T extends View> T laid(T list) {
        // 1 << 30 is MeasureSpec.EXACTLY, so the list is measured at exactly 480 by 1600.
        list.measure(1 << 30 | 480, 1 << 30 | 1600);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private ListView list() {
        return chat.findViewById(R.id.listView);
    }

    private String text(int pos) {
        // Adapter items are Message objects, and their summary is the text shown for the row.
        return ((Message) list().getAdapter().getItem(pos)).getSummary();
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    private View row(int pos) {
        list().setSelection(pos);
        // setSelection brings pos into view, and laying the list out creates its child views. A
        // child's index is its position minus the first visible one, for example position 19 with
        // row 10 first gives child 9.
        return laid(list()).getChildAt(pos - list().getFirstVisiblePosition());
    }

    /** A text in a row of the conversation list. */
    private static String cell(MainActivity main, int row, int id) {
        RecyclerView list = main.findViewById(R.id.rcvConversations);
        // Yields null while the tab's list is absent or the row is not laid out, so waitFor keeps
        // polling.
        RecyclerView.ViewHolder holder = list == null ? null : laid(list).findViewHolderForAdapterPosition(row);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Long-presses a row: its context menu. */
    private AlertDialog menu(int pos) {
        // Clears earlier dialogs, so that the latest one is the menu this long press opens.
        ShadowAlertDialog.reset();
        list().showContextMenuForChild(row(pos));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String items(AlertDialog menu) {
        List<Object> items = new ArrayList<>();
        // Gives strings such as [删除, 重发], the form the tests compare against.
        for (int i = 0; i < menu.getListView().getCount(); i++) items.add(menu.getListView().getItemAtPosition(i));
        return items.toString();
    }

    /** Holds the talk button for {@code ms}. */
    private void hold(long ms) throws InterruptedException {
        View talk = chat.findViewById(R.id.voice_panel);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The press spans real time: down and up happen at the same point, with the sleep between
        // them.
        Thread.sleep(ms);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private int sent() {
        // Counts every message in the peer's history with the app user. It equals the app's sends
        // only in tests where the peer sends nothing.
        return peer.history(me.getImId()).size();
    }

    /** The first element of the newest message the peer has. */
    private JsonObject elem() {
        // History is newest first, so index 0 is the latest message.
        return peer.history(me.getImId()).get(0).getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject();
    }

    private static File file(String name, long size) throws Exception {
        File f = new File(App.getContext().getCacheDir(), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // Sets the exact length without writing any content. Only the size matters to the
            // checks.
            r.setLength(size);
        }
        return f;
    }

    /** Scrolls the list to its top, reported as the platform reports a finished fling. */
    private void scrollToTop() {
        // Paging is driven by the list's scroll callbacks, so the listener is read out and called
        // directly with first visible 0, one visible row and the full count.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list(), "mOnScrollListener");
        list().setSelection(0);
        l.onScroll(list(), 0, 1, list().getCount());
        l.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
