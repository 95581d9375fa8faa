/*
 * Exercises UserInfoActivity against TestServer in three cases: another user's profile, the list
 * of an author's moments, and editing one's own profile with an uploaded avatar. profile() opens
 * the screen for a user id, while menu() and text() read the toolbar menu and a TextView.
 * postMoment() posts through MomentService as whoever is currently signed in, so the order of
 * signIn calls decides each moment's author. The edit test pauses the profile, drives
 * EditUserInfoActivity to a save, then resumes the profile to check that it shows the saved data.
 */
package com.evvoria.ilocallife.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.MomentService;
import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity;
import com.evvoria.ilocallife.http.HttpUrls;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.ui.im.ChatActivity;
import com.evvoria.ilocallife.ui.login.LoginActivity;
import com.evvoria.ilocallife.ui.moment.MomentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private static ActivityController<UserInfoActivity> profile(long userId) {
        // The user id travels as a String extra, not a long.
        Intent intent = new Intent().putExtra(UserInfoActivity.EXTRA_USER_ID, String.valueOf(userId));
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
    }

    private static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.myActionBar)).getMenu();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String postMoment(String content, String... images) {
        StringBuilder list = new StringBuilder();
        // Builds the JSON objects joined by commas; the first entry gets no comma because the
        // builder is still empty, so a.png and b.png give
        // {"imageUrl":"a.png"},{"imageUrl":"b.png"}.
        for (String image : images) list.append(list.length() == 0 ? "" : ",").append("{\"imageUrl\":\"").append(image).append("\"}");
        Map<String, String> fields = new HashMap<>();
        fields.put("content", content);
        fields.put("imageList", "[" + list + "]");
        // blockingFirst waits for the server reply; its body is the new moment's id, which a later
        // test compares with the detail screen's momentId extra.
        return RetrofitClient.Companion.service(MomentService.class).post(UserInfoManager.getUserId(), fields).blockingFirst().getBody();
    }

    @Test
    public void anotherUsersProfileShowsTheirHeaderAndOpensChatWithThem() {
        TestServer.start();
        UserInfo other = TestServer.signIn("13900001101");
        RetrofitClient.Companion.service(UserService.class)
                .setUserInfo(other.getUserId(), Collections.singletonMap("selfSign", "爱爬山")).blockingFirst();
        // Signing in as a second user makes the viewer someone other than the profile's owner.
        TestServer.signIn("13900001102");

        UserInfoActivity screen = profile(other.getUserId()).get();
        // Waits for the profile fetch to fill in the header, since the self-sign is set only on
        // the server.
        TestServer.waitFor(() -> text(screen, R.id.tvSelfSign).equals("爱爬山"));
        assertEquals(other.getName(), text(screen, R.id.tvNickname));
        // On someone else's profile the bottom bar with the chat button is shown and the edit
        // action is absent.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomContainer).getVisibility());
        assertEquals(null, menu(screen).findItem(R.id.action_edit));

        UserInfoManager.logout(); // a visitor is asked to sign in first
        screen.findViewById(R.id.btnChat).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TestServer.signIn("13900001102");
        screen.findViewById(R.id.btnChat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat identity is the profile owner's user id prefixed with "i".
        assertEquals("i" + other.getUserId(), chat.getStringExtra(ChatActivity.EXTRA_CHAT_IDENTIFY));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void profileListsThatUsersMomentsWhichOpenTheirDetailAndImages() {
        TestServer.start();
        UserInfo author = TestServer.signIn("13900001103");
        postMoment("早上好");
        String seaside = postMoment("看海", "/ilocallife/t11/a.png", "/ilocallife/t11/b.png");
        TestServer.signIn("13900001104");
        // This moment belongs to the viewer, so it must not show up on the author's profile.
        postMoment("viewer's own");

        UserInfoActivity screen = profile(author.getUserId()).get();
        RecyclerView list = screen.findViewById(R.id.rcvDataList);
        TestServer.waitFor(() -> list.getChildCount() == 3); // two moments and the footer
        // Rows come newest first, so the moment with images is at index 0.
        View newest = list.getChildAt(0);
        assertEquals("看海", ((TextView) newest.findViewById(R.id.content)).getText().toString());
        assertEquals("早上好", ((TextView) list.getChildAt(1).findViewById(R.id.content)).getText().toString());

        newest.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(seaside, detail.getStringExtra("momentId"));

        list.getAdapter().notifyDataSetChanged(); // every row bound again: still one touch listener on its images
        // Lets the rebinding run before the touch listeners are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView images = list.getChildAt(0).findViewById(R.id.images);
        // Reads RecyclerView's private mOnItemTouchListeners list; a count of exactly one shows
        // that binding again did not stack another listener.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(images, "mOnItemTouchListeners")).size());
        View second = images.getChildAt(1);
        // The centre of the second image cell, so the tap lands on image index 1.
        float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap for the images list's touch
        // listener.
        images.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens on the tapped image, the second of two.
        assertEquals(1, gallery.getIntExtra(ImageGalleryActivity.EXTRA_IMAGE_POSITION, -1));
        String host = HttpUrls.hostUrl();
        // The relative image paths posted earlier come back as absolute Uris prefixed with the
        // server host.
        assertEquals(Arrays.asList(Uri.parse(host + "/ilocallife/t11/a.png"), Uri.parse(host + "/ilocallife/t11/b.png")),
                gallery.getParcelableArrayListExtra(ImageGalleryActivity.EXTRA_IMAGE_LIST));
    }

    @Test
    public void editedProfileWithUploadedAvatarIsSavedAndShown() throws Exception {
        TestServer.start();
        UserInfo me = TestServer.signIn("13900001105");
        ActivityController<UserInfoActivity> profile = profile(me.getUserId());
        // On one's own profile the chat button is gone and the edit action is offered.
        assertEquals(View.GONE, profile.get().findViewById(R.id.btnChat).getVisibility());
        assertTrue(menu(profile.get()).performIdentifierAction(R.id.action_edit, 0));
        Intent next = shadowOf(profile.get()).getNextStartedActivity();
        // The profile is paused here and resumed after the save, as when coming back from the edit
        // screen, which makes it show the new data.
        profile.pause();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
        assertEquals(me.getName(), ((EditText) edit.findViewById(R.id.edtNickname)).getText().toString());

        edit.findViewById(R.id.fl_avatar_setting).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick is given no view, only the list position and id.
        sources.getListView().performItemClick(null, 1, 1); // gallery
        File png = File.createTempFile("avatar", ".png");
        // Writes a real 8x8 PNG to a temporary file, so the upload carries a valid image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Answers the gallery request with the file's Uri as the picked image.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // The upload is done once the newest dialog is no longer the source chooser and is no
        // longer showing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != sources && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) edit.findViewById(R.id.edtNickname)).setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save); // refused with a message: the dialog goes
        // Waits both for the empty-nickname toast and for the dialog to be hidden.
        TestServer.waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) edit.findViewById(R.id.edtNickname)).setText("小林");
        ((EditText) edit.findViewById(R.id.edtSelfSign)).setText("新签名");
        // Choosing female is saved as gender 2.
        edit.findViewById(R.id.rb_female).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // A successful save finishes the edit screen.
        TestServer.waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        profile.resume();
        TestServer.waitFor(() -> text(profile.get(), R.id.tvNickname).equals("小林"));
        assertEquals("新签名", text(profile.get(), R.id.tvSelfSign));
        UserInfo saved = UserInfoManager.getInstance().getUserInfo();
        assertEquals(2, saved.getGender());
        // The avatar is stored as an absolute URL under the host's /ilocallife/ path.
        assertTrue(saved.getAvatar(), saved.getAvatar().startsWith(HttpUrls.hostUrl() + "/ilocallife/"));
        HttpURLConnection avatar = (HttpURLConnection) new URL(saved.getAvatar()).openConnection();
        // Fetching the avatar URL with a 200 reply shows the upload was kept on the server.
        assertEquals(200, avatar.getResponseCode());
    }
}
