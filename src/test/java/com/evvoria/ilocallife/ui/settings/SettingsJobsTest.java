/*
 * Robolectric tests of the settings screen and the about, feedback and host settings screens, plus
 * logout. clickRow finds a row by its visible text anywhere in the window and climbs to the
 * RecyclerView child that holds it. It clicks that child, then runs due main-looper tasks, and
 * next reads the activity that was started. AppConfig.DEBUG and the saved host are app-wide state.
 * The DEBUG test sets the flag back in a finally block, and the host test points the saved host at
 * the stub server's port.
 */
package com.evvoria.ilocallife.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.NewsService;
import com.evvoria.ilocallife.app.*;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.HttpUrls;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.push.NotificationConfig;
import com.evvoria.ilocallife.ui.im.TimLoginHelper;
import com.tencent.imsdk.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsJobsTest {
    /**
     * A path to the stub server's seed images, which the feedback test reads from disk.
     */
    private static final String SEED = "stubs/server/stubserver/seed/";

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of looper time. idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean clickRow(Activity screen, String title) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Returning false lets a test check that a row is hidden.
        if (found.isEmpty()) return false;
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The climb stops at the list's direct child, and that row view is what gets clicked.
        row.performClick();
        idle(0);
        return true;
    }

    private static String next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsAndSwitches() {
        SettingsActivity screen = start(SettingsActivity.class);
        // Tapping the sound row turns voice off, which leaves only the vibrate default in the IM
        // message config.
        assertTrue(clickRow(screen, "声音"));
        assertFalse(NotificationConfig.isVoiceEnabled());
        assertEquals(Notification.DEFAULT_VIBRATE, NotificationConfig.getImMsgConfig());
        // The host row is hidden while AppConfig.DEBUG is false.
        assertFalse(clickRow(screen, "服务器地址"));
        clickRow(screen, "意见反馈");
        assertEquals(FeedbackActivity.class.getName(), next(screen));
        clickRow(screen, "关于");
        assertEquals(AboutActivity.class.getName(), next(screen));
        AppConfig.DEBUG = true;
        try {
            // A new screen is built after setting DEBUG so that the host row is shown.
            screen = start(SettingsActivity.class);
            assertTrue(clickRow(screen, "服务器地址"));
            assertEquals(HostSettingsActivity.class.getName(), next(screen));
        } finally {
            AppConfig.DEBUG = false;
        }
    }

    @Test
    public void logoutAsksThenEndsSessionAndIm() {
        TestServer.start();
        UserInfo user = TestServer.signIn("13800001201");
        // The test logs in to the IM SDK first, so it can then see logout end that session too.
        // The callback is empty because the wait below checks the login user.
        TimLoginHelper.getInstance().login(user.getImId(), user.getImSign(), new TIMCallBack() {
            @Override public void onError(int code, String desc) {}
            @Override public void onSuccess() {}
        });
        TestServer.waitFor(() -> TIMManager.getInstance().getLoginUser() != null);
        SettingsActivity screen = start(SettingsActivity.class);
        clickRow(screen, "退出登录");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Logging out happens only after the positive button of the confirmation.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(UserInfoManager.isLogin());
        assertTrue(screen.isFinishing());
        // The IM login user is polled until it is cleared.
        TestServer.waitFor(() -> TIMManager.getInstance().getLoginUser() == null);
    }

    @Test
    public void savedHostIsUsedAfterTheNextStart() {
        String host = "localhost:" + TestServer.start().port();
        // A wrong saved host on port 1 is stored first, so only the save below can make requests
        // reach the stub server.
        AppConfig.putString(App.getContext(), "default_host", "localhost:1");
        HostSettingsActivity screen = start(HostSettingsActivity.class);
        ((EditText) screen.findViewById(R.id.edt_host_name)).setText(host);
        screen.findViewById(R.id.btn_save).performClick();
        idle(0);
        assertEquals("保存", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("http://" + host + "/ilocallife/", HttpUrls.baseUrl());
        RetrofitClient.Companion.init(App.getContext()); // as the next start does
        // Code 1 from a one-item news fetch shows that the rebuilt client reaches the stub server.
        assertEquals(1, RetrofitClient.Companion.service(NewsService.class).fetchNews(1, 1).blockingFirst().getCode());
    }

    @Test
    public void aboutShowsVersionAndRates() {
        AboutActivity screen = start(AboutActivity.class);
        assertEquals("当前版本 V1.0.1", ((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());
        screen.findViewById(R.id.tvRebate).performClick();
        assertEquals("market://details?id=com.evvoria.ilocallife", shadowOf(screen).getNextStartedActivity().getDataString());
        // With activity checks on, a start that nothing can handle fails, so the second tap takes
        // the no-market path that shows a toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.findViewById(R.id.tvRebate).performClick();
        idle(0);
        assertEquals("您未安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSendsTextAndImagesNotDroppedOnTheBin() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn("13800001202");
        FeedbackActivity screen = start(FeedbackActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_feedback); // nothing to send: a message, the dialog goes
        TestServer.waitFor(() -> "请填写反馈内容".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.edtContent)).setText("头像显示不出来");
        RecyclerView grid = screen.findViewById(R.id.rcvImages);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        // Four images are picked through ClipData, banner1 and then pic1 to pic3.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(SEED + "banner1.png")));
        for (int i = 1; i < 4; i++) picked.addItem(new ClipData.Item(Uri.fromFile(new File(SEED + "pic" + i + ".png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle(0);
        FeedbackActivity.ImageAdapter images = (FeedbackActivity.ImageAdapter) grid.getAdapter();
        assertEquals(3, images.getImageCount()); // 4 picked

        // long press the third image (the last cell: no add cell when full), drag it onto the bin, let go
        View cell = grid.getChildAt(2), bin = screen.findViewById(R.id.tvRecycle);
        // to is the bin's top in the grid's coordinates plus 10 px, so the drag ends just inside
        // the bin.
        float x = cell.getLeft() + cell.getWidth() / 2f, to = bin.getTop() - grid.getTop() + 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, cell.getTop() + cell.getHeight() / 2f, 0));
        // A second of looper time passes with the finger down, long enough for the long press to
        // start the drag.
        idle(1000);
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, to, 0));
            // Each event is followed by a draw, which lets any drag work done during drawing run.
            grid.draw(new Canvas());
        }
        idle(1000);
        // Dropping a cell on the bin removes one image, so 3 becomes 2.
        assertEquals(2, images.getImageCount());

        shadowOf(screen).clickMenuItem(R.id.action_feedback);
        TestServer.waitFor(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stub server's feedbacks list is private, so it is read by reflection, and its last
        // entry is this submit.
        Field field = StubServer.class.getDeclaredField("feedbacks");
        field.setAccessible(true);
        List<?> all = (List<?>) field.get(server); // what the server got
        Map<?, ?> got = (Map<?, ?>) all.get(all.size() - 1);
        assertEquals("头像显示不出来", got.get("content"));
        // imageList arrives as JSON array text, and its length shows the binned image was not
        // sent.
        assertEquals(2, new JSONArray((String) got.get("imageList")).length());
    }
}
