/*
 * Robolectric tests of the moment detail screen and the report screen it starts, run against a
 * stub server that setUp starts fresh for each test. Most tests first post a moment through the
 * Retrofit MomentService as the owner, and some add comments the same way. They then sign in as
 * another phone number and build MomentDetailActivity for that moment id, so the screen shows data
 * written by a different user. The static helpers post, open, until, toast and text are shared
 * with MomentsTest through a static import. until moves the main looper's clock in 50 ms steps
 * between checks, so posted work can run before each check.
 */
package com.evvoria.ilocallife.ui.moment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.MomentService;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {

    /**
     * Tests use this service to set up or check server data directly, without going through any
     * screen.
     */
    static MomentService api() {
        return RetrofitClient.Companion.service(MomentService.class);
    }

    /** Posts a moment as the signed-in user through the app's API; returns its id. */
    static String post(UserInfo user, String content, String address, String... images) {
        // The server gets form fields: content, imageList as JSON array text, and address when
        // there is one.
        Map<String, String> fields = new HashMap<>();
        fields.put("content", content);
        // For two images the list becomes [{"imageUrl":"a"},{"imageUrl":"b"}]. With no images it
        // stays [].
        StringBuilder list = new StringBuilder("[");
        // A comma goes before every element but the first, because once the builder holds more
        // than the opening bracket its length is over 1.
        for (String image : images) list.append(list.length() > 1 ? "," : "").append("{\"imageUrl\":\"").append(image).append("\"}");
        fields.put("imageList", list + "]");
        // A null address is left out of the fields rather than sent.
        if (address != null) fields.put("address", address);
        // blockingFirst waits for the reply, so the moment exists on the server before the caller
        // opens any screen.
        return api().post(user.getUserId(), fields).blockingFirst().getBody();
    }

    static <T> T open(Class<T> type, String key, String id) {
        Intent intent = new Intent(App.getContext(), type).putExtra(key, id);
        // setup drives the activity through create, start and resume. The raw Class cast lets one
        // generic helper build any activity type.
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    /** Waits for the condition, letting the main looper's clock run (frames, animations, posted toasts). */
    static void until(BooleanSupplier condition) {
        TestServer.waitFor(() -> {
            // Each poll first advances the main looper's clock, so delayed messages run. Without
            // it the condition would be checked against a clock that never moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Kept so the report test can read the report bodies this server recorded.
     */
    private StubServer server;
    /**
     * The moment's author, signed in first in setUp. openAs waits until the detail shows this
     * user's name.
     */
    private UserInfo owner;
    /**
     * Each test sets this by posting before it calls openAs.
     */
    private String dynId;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The owner is signed in first so that post can use the owner's user id.
        owner = TestServer.signIn("13900001001");
    }

    private MomentDetailActivity openAs(String phone) {
        // The session switches before the screen is built. The detail is seen by a non-author
        // unless the owner's number is passed.
        TestServer.signIn(phone);
        MomentDetailActivity detail = open(MomentDetailActivity.class, MomentDetailActivity.EXTRA_MOMENT_ID, dynId);
        // The method returns only once the author's name is bound, so the detail request has
        // completed.
        until(() -> text(detail.findViewById(android.R.id.content), R.id.name).equals(owner.getName()));
        return detail;
    }

    @Test
    public void detailShowsTheMomentAndPagesCommentsByThree() {
        // The 30 newlines make the content tall, so the comment list's end is reached only by
        // scrolling.
        dynId = post(owner, "tall" + "\n".repeat(30), "运河东路1号",
                "/ilocallife/seed/pic1.png", "/ilocallife/seed/pic2.png");
        // There are four comments and pages of three. The first page holds c1 to c3, and the
        // second brings c4 and the no-more-data footer.
        for (int i = 1; i <= 4; i++) api().comment(owner.getUserId(), dynId, "" + owner.getUserId(), "c" + i).blockingFirst();
        MomentDetailActivity detail = openAs("13900001002");
        View root = detail.findViewById(android.R.id.content);
        assertEquals("运河东路1号", text(root, R.id.tvAddress));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.images)).getAdapter().getItemCount());
        // The header count covers all four comments, not just the first loaded page.
        assertEquals("4", text(root, R.id.comment));
        RecyclerView comments = detail.findViewById(R.id.rcvComments);
        until(() -> comments.getAdapter().getItemCount() == 4); // 3 comments and the footer
        NestedScrollView scroll = detail.findViewById(R.id.scvContent);
        // Scrolling the NestedScrollView to its bottom is what requests the next page. 100000 is
        // simply past any content height.
        scroll.scrollTo(0, 100000);
        // Five children are c1 to c4 plus the footer.
        until(() -> comments.getChildCount() == 5);
        // c4 at index 3 shows the second page was appended after the first.
        assertEquals("c4", text(comments.getChildAt(3), R.id.comment));
        assertEquals("没有更多数据了", text(comments.getChildAt(4), R.id.tvMoreData));
    }

    @Test
    public void failedLoadsSaySoStopLoadingAndCanBeTriedAgain() {
        dynId = post(owner, "tall" + "\n".repeat(30), null);
        for (int i = 1; i <= 4; i++) api().comment(owner.getUserId(), dynId, "" + owner.getUserId(), "c" + i).blockingFirst();
        MomentDetailActivity detail = openAs("13900001006");
        RecyclerView comments = detail.findViewById(R.id.rcvComments);
        until(() -> comments.getAdapter().getItemCount() == 4);
        NestedScrollView scroll = detail.findViewById(R.id.scvContent);
        // The server is cut only after the first page has loaded, so the load-more request is the
        // one that fails.
        TestServer.unreachable();
        scroll.scrollTo(0, 100000);
        until(() -> "无网络，请连接网络".equals(toast()));
        TestServer.start();
        // Scrolling back to the top makes the next scroll a real move. A failed load must have
        // cleared the loading state, or this second trigger would not load again.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        until(() -> comments.getChildCount() == 5);
        assertEquals("c4", text(comments.getChildAt(3), R.id.comment));

        // This time a new detail screen is opened while the server is down, so the first detail
        // load is the one that fails.
        TestServer.unreachable();
        // The earlier toast is cleared, so the wait below passes only on a new one.
        ShadowToast.reset();
        MomentDetailActivity failed = open(MomentDetailActivity.class, MomentDetailActivity.EXTRA_MOMENT_ID, dynId);
        until(() -> "无网络，请连接网络".equals(toast()));
        // Unlike the missing-moment case, this screen stays open with its header visible.
        assertTrue(failed.findViewById(R.id.name).isShown());
    }

    @Test
    public void missingMomentShowsTheServersMessageAndCloses() {
        // No moment was posted with this id, so the server answers with an error message instead
        // of a moment.
        MomentDetailActivity detail = open(MomentDetailActivity.class, MomentDetailActivity.EXTRA_MOMENT_ID, "987654");
        until(detail::isFinishing);
        assertEquals("该瞬间不存在", toast());
    }

    @Test
    public void commentNeedsTextAndATappedCommentBecomesTheReplyTarget() {
        dynId = post(owner, "hello", null);
        MomentDetailActivity detail = openAs("13900001003");
        EditText input = detail.findViewById(R.id.edtComment);
        View send = detail.findViewById(R.id.btnComment);
        // Send starts disabled with an empty box, and any text enables it, even blanks.
        assertFalse(send.isEnabled());
        input.setText("   ");
        assertTrue(send.isEnabled());
        // Blank-only text still reaches the send handler, which rejects it with a toast instead of
        // posting.
        send.performClick();
        until(() -> "评论内容不能为空".equals(toast()));

        input.setText("first");
        send.performClick();
        RecyclerView comments = detail.findViewById(R.id.rcvComments);
        // The count of two includes the footer row seen in the paging test, so it means one
        // comment.
        until(() -> comments.getChildCount() == 2);
        assertEquals("评论成功", toast());
        // The header comment count updates without reopening the screen.
        assertEquals("1", text(detail.findViewById(android.R.id.content), R.id.comment));

        // Tapping a comment row makes its author the reply target, shown in the input hint. Here
        // that author is the viewer.
        comments.getChildAt(0).performClick();
        String me = text(comments.getChildAt(0), R.id.name);
        assertEquals("回复：" + me, input.getHint().toString());
        input.setText("second");
        send.performClick();
        until(() -> comments.getChildCount() == 3);
        // The reply is shown as a prefix, the target's name, a full-width colon and the text, and
        // it lands right after the first comment.
        assertEquals("回复" + me + "：second", text(comments.getChildAt(1), R.id.comment));
        assertEquals("2", text(detail.findViewById(android.R.id.content), R.id.comment));
    }

    @Test
    public void praiseIsGivenAndTakenBackAndAFailedPraiseSaysSo() {
        dynId = post(owner, "praise me", null);
        MomentDetailActivity detail = openAs("13900001004");
        TextView praise = detail.findViewById(R.id.praise);
        praise.performClick();
        until(() -> praise.getText().toString().equals("1"));
        // Index 0 of the compound drawables is the left icon. Its resource id shows which state is
        // drawn.
        assertEquals(R.drawable.ic_moment_good_checked, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
        praise.performClick();
        until(() -> praise.getText().toString().equals("0"));
        assertEquals(R.drawable.ic_moment_good_normal, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
        // The server's record agrees that the praise was taken back.
        assertFalse(api().fetchMomentDetail(owner.getUserId(), dynId).blockingFirst().getBody().isPraised());

        // The owner deletes the moment while this screen stays open, and then the viewer's session
        // is restored. The next praise request therefore fails on the server.
        TestServer.signIn("13900001001");
        api().delete(owner.getUserId(), dynId).blockingFirst();
        TestServer.signIn("13900001004");
        praise.performClick();
        until(() -> "点赞失败".equals(toast()));
    }

    @Test
    public void ownerDeletesFromTheMenuAfterConfirming() {
        dynId = post(owner, "to delete", null);
        // The owner views their own moment, so the menu must offer delete and not report.
        MomentDetailActivity detail = openAs("13900001001");
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        // The menu items appear only once the detail has loaded.
        until(() -> menu.findItem(R.id.action_delete_moment) != null);
        assertNull(menu.findItem(R.id.action_report_moment));
        // Choosing delete only opens a confirmation. The positive button is what sends the
        // request.
        menu.performIdentifierAction(R.id.action_delete_moment, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(detail::isFinishing);
        until(() -> "删除成功".equals(toast()));
        // A fetch of the same id now yields code 2002, which shows the delete reached the server.
        assertEquals(2002, api().fetchMomentDetail(owner.getUserId(), dynId).blockingFirst().getCode());
    }

    @Test
    public void reportSendsAReasonOrOtherWithTextAndCloses() {
        dynId = post(owner, "report me", null);
        MomentDetailActivity detail = openAs("13900001005");
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_report_moment, 0);
        // Report does not act in place. It starts MomentReportActivity, and that intent is then
        // used to build the report screen by hand.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MomentReportActivity.class.getName(), next.getComponent().getClassName());

        MomentReportActivity report = Robolectric.buildActivity(MomentReportActivity.class, next).setup().get();
        View other = report.findViewById(R.id.edtContent);
        // The box's layout height is saved first, so each later open can be required to end at the
        // same height.
        int height = other.getLayoutParams().height;
        report.findViewById(R.id.rbOther).performClick();
        // Choosing Other shows the box, and the wait lasts until its opening has restored the full
        // height.
        until(() -> other.getVisibility() == View.VISIBLE && other.getLayoutParams().height == height);
        report.findViewById(R.id.rbType2).performClick();
        // Choosing a listed reason hides the box again.
        until(() -> other.getVisibility() == View.GONE);
        report.findViewById(R.id.rbOther).performClick(); // opens to its own height again
        until(() -> other.getVisibility() == View.VISIBLE && other.getLayoutParams().height == height);
        ((Toolbar) report.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_report, 0);
        // Sending Other with an empty box gives a toast, and no dialog is left showing.
        until(() -> "请填写举报理由".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) other).setText("spam");
        ((Toolbar) report.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_report, 0);
        until(report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", toast());
        // The stub server keeps every report body, and the last one belongs to the request just
        // sent.
        Map<String, String> sent = server.reports().get(server.reports().size() - 1);
        // Other is sent as type 0, with the typed text as content.
        assertEquals("0", sent.get("type"));
        assertEquals("spam", sent.get("content"));

        // A second report screen is built from the same intent. A listed reason needs no text and
        // sends its own type number.
        report = Robolectric.buildActivity(MomentReportActivity.class, next).setup().get();
        report.findViewById(R.id.rbType2).performClick();
        ((Toolbar) report.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_report, 0);
        until(report::isFinishing);
        assertEquals("2", server.reports().get(server.reports().size() - 1).get("type"));
    }
}
