/*
 * Drives the help-request flow end to end against TestServer: publishing a request, viewing its
 * details, confirming to help, and following the order from both sides. Each test starts the
 * server, then switches users with signIn so one process plays both the asker and the helper. API
 * helpers set up data directly, while the screens are built with Robolectric. The tests poll with
 * TestServer.waitFor until async loads have filled the views.
 */
package com.evvoria.ilocallife.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.HelpService;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity;
import com.evvoria.ilocallife.http.HttpUrls;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.util.DateTimeUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    /**
     * Phone numbers for the two accounts that TestServer signs in as; the asker publishes requests
     * and the helper takes them on.
     */
    private static final String ASKER = "13900001401", HELPER = "13900001402";
    private final Context app = RuntimeEnvironment.getApplication();

    private static HelpService help() {
        return RetrofitClient.Companion.service(HelpService.class);
    }

    /** The signed-in user asks for help (reward 12.50 yuan); returns the request id. */
    private static long publish(long limitTime) {
        // The reward is passed in cents, so 1250 shows as 12.50. The images are joined by '|', and
        // the response body is the new id as a string. A limitTime of 0 never expires in these
        // tests, while 1 followed by a 5 ms sleep shows as expired.
        return Long.parseLong(help().publishHelpInfo(UserInfoManager.getUserId(), "搬家", "帮忙搬箱子", "搬运",
                30.2950, 120.2080, "文一路", 1250L, "/ilocallife/h/a.jpg|/ilocallife/h/b.jpg", limitTime)
                .blockingFirst().getBody());
    }

    private static HelpOrder takeOn(long helpId) {
        // Taking on a request is a form post of the current user id and the help id; the returned
        // order is what the order screens are opened with.
        Map<String, String> params = new ArrayMap<>();
        params.put("userId", String.valueOf(UserInfoManager.getUserId()));
        params.put("helpId", String.valueOf(helpId));
        return help().submitHelpOrder(params).blockingFirst().getBody();
    }

    private HelpDetailsActivity details(long helpId) {
        // The details screen only waits until the title is filled, so its fetch has answered
        // before any assertion.
        Intent intent = new Intent(app, HelpDetailsActivity.class).putExtra(HelpDetailsActivity.EXTRA_HELP_ID, helpId);
        HelpDetailsActivity a = Robolectric.buildActivity(HelpDetailsActivity.class, intent).setup().get();
        TestServer.waitFor(() -> a.tvTitle.getText().length() > 0);
        return a;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Asserts the intent really targets the expected screen before building it, so a wrong
        // navigation fails here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsThatCannotLoadSaySoAndStopLoading() {
        TestServer.start();
        // The server is made unreachable after it starts, so the details fetch fails with a
        // ConnectException. That error surfaces as the no-network toast.
        TestServer.unreachable();
        Intent intent = new Intent(app, HelpDetailsActivity.class).putExtra(HelpDetailsActivity.EXTRA_HELP_ID, 1L);
        HelpDetailsActivity a = Robolectric.buildActivity(HelpDetailsActivity.class, intent).setup().get();
        TestServer.waitFor(() -> "无网络，请连接网络".equals(ShadowToast.getTextOfLatestToast()));
        // The content stays visible after the failure, so no loading state is left covering it.
        assertTrue(a.tvTitle.isShown());
    }

    @Test
    public void detailsShowTheRequestRouteAndGallery() {
        TestServer.start();
        String asker = TestServer.signIn(ASKER).getName();
        long id = publish(0);
        TestServer.signIn(HELPER);
        UserInfoManager.getInstance().setCurrentPosition(null); // no location fix yet
        HelpDetailsActivity a = details(id);
        // With no location fix the distance line still appears once loaded; the test waits for it
        // instead of assuming timing.
        TestServer.waitFor(() -> a.tvDistance.getVisibility() == View.VISIBLE);
        assertEquals(asker, a.tvNickname.getText().toString());
        assertEquals("帮忙搬箱子", a.tvContent.getText().toString());
        // 1250 cents from publish, shown as 12.50.
        assertEquals("12.50", a.tvReward.getText().toString());
        assertTrue(a.tvDistance.getText().toString().startsWith("距离"));
        assertEquals("帮助", a.btnHelp.getText().toString());
        assertEquals(View.VISIBLE, a.btnChat.getVisibility());

        ((ViewPager) a.banner.findViewById(R.id.bannerViewPager)).getChildAt(0).performClick();
        // The gallery gets full URLs built from hostUrl and each stored path, in the order
        // published, so index 1 is b.jpg.
        List<Uri> images = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra(ImageGalleryActivity.EXTRA_IMAGE_LIST);
        assertEquals(Uri.parse(HttpUrls.hostUrl() + "/ilocallife/h/b.jpg"), images.get(1));
        // For someone other than the asker, an open request's button leads to the confirm screen.
        a.btnHelp.performClick();
        assertEquals(ConfirmToHelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredRequestCannotBeTakenOn() throws Exception {
        TestServer.start();
        TestServer.signIn(ASKER);
        long id = publish(1);
        // The sleep lets the 1-unit limit pass before the helper opens the details.
        Thread.sleep(5);
        TestServer.signIn(HELPER);
        HelpDetailsActivity a = details(id);
        // An expired request shows its own label, a disabled button and no chat button.
        assertEquals("已失效", a.btnHelp.getText().toString());
        assertFalse(a.btnHelp.isEnabled());
        assertEquals(View.GONE, a.btnChat.getVisibility());
    }

    @Test
    public void confirmingCreatesTheOrderAndOpensIt() {
        TestServer.start();
        TestServer.signIn(ASKER);
        long id = publish(0);
        TestServer.signIn(HELPER);
        // The confirm screen takes the whole HelpInfo as an extra, so it is fetched through the
        // API first.
        HelpInfo info = help().fetchHelpInfo(null, id).blockingFirst().getBody();
        Intent intent = new Intent(app, ConfirmToHelpActivity.class).putExtra(ConfirmToHelpActivity.EXTRA_HELP_INFO, info);
        ActivityController<ConfirmToHelpActivity> controller = Robolectric.buildActivity(ConfirmToHelpActivity.class, intent).setup();
        controller.recreate(); // the request survives recreation
        ConfirmToHelpActivity a = controller.get();
        assertEquals("赏金：12.50", a.tvReward.getText().toString());
        a.findViewById(R.id.btn_confirm).performClick();
        // After confirming, the screen finishes once the order is created and starts the order
        // screen with it.
        TestServer.waitFor(a::isFinishing);
        HelpOrder order = shadowOf(a).getNextStartedActivity().getParcelableExtra(HelpOrderActivity.EXTRA_HELP_ORDER);
        assertEquals(id, order.getOrderHelpId());
        // Creating the order moves the request's status to 1.
        assertEquals(1, help().fetchHelpInfo(null, id).blockingFirst().getBody().getStatus());
    }

    @Test
    public void orderShowsItsNextStepToHelperAndRequester() {
        TestServer.start();
        TestServer.signIn(ASKER);
        long id = publish(0);
        TestServer.signIn(HELPER);
        HelpOrder order = takeOn(id);
        // The order screen gets both the id as a string and the order itself.
        Intent intent = new Intent(app, HelpOrderActivity.class)
                .putExtra(HelpOrderActivity.EXTRA_HELP_ORDER_ID, String.valueOf(order.getOrderId()))
                .putExtra(HelpOrderActivity.EXTRA_HELP_ORDER, order);
        HelpOrderActivity helper = open(HelpOrderActivity.class, intent);
        TestServer.waitFor(() -> helper.tvOrderSn.getText().length() > 0);
        assertEquals(String.valueOf(order.getOrderId()), helper.tvOrderSn.getText().toString());
        assertEquals(DateTimeUtils.formatDate(order.getOrderCreateTime()), helper.tvOrderCreateTime.getText().toString());
        // The helper sees the waiting status and a button to remind the other side.
        assertEquals("等待接受帮助", helper.tvOrderStatus.getText().toString());
        assertEquals("提醒对方", helper.btnHelpNext.getText().toString());

        TestServer.signIn(ASKER); // the requester opens it from the request
        HelpDetailsActivity d = details(id);
        // For the asker the details button opens the order instead of offering help, and on that
        // order the next step is to accept.
        assertEquals("查看订单", d.btnHelp.getText().toString());
        d.btnHelp.performClick();
        HelpOrderActivity requester = open(HelpOrderActivity.class, shadowOf(d).getNextStartedActivity());
        TestServer.waitFor(() -> requester.tvOrderSn.getText().length() > 0);
        assertEquals(String.valueOf(order.getOrderId()), requester.tvOrderSn.getText().toString());
        assertEquals("接受帮助", requester.btnHelpNext.getText().toString());
    }

    @Test
    public void publishingUploadsTheImagesAndShowsTheResult() throws Exception {
        // start returns the StubServer itself, so the last published request can be read back at
        // the end.
        StubServer server = TestServer.start();
        TestServer.signIn(ASKER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2901);
        fix.setLongitude(120.2102);
        // A last-known GPS fix with the location permission granted; the new request's coordinates
        // and address come from it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MyPostedHelpActivity posted = Robolectric.buildActivity(MyPostedHelpActivity.class).setup().get();
        shadowOf(posted).clickMenuItem(R.id.action_make_help);
        MakeHelpInfoActivity a = open(MakeHelpInfoActivity.class, shadowOf(posted).getNextStartedActivity());
        TestServer.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tvLocation).equals("杭州市下城区书香路40号")); // the nearest place's
        ((EditText) a.findViewById(R.id.edtTitle)).setText("取快递");
        ((EditText) a.findViewById(R.id.edtReward)).setText("8");

        ((RecyclerView) a.findViewById(R.id.rcvImages)).getChildAt(0).findViewById(R.id.image).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(a).clickMenuItem(R.id.action_publish);
        TestServer.waitFor(a::isFinishing);
        assertEquals(MakeHelpInfoResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        HelpInfo made = new Gson().fromJson(server.lastHelp(), HelpInfo.class);
        assertEquals("取快递", made.getTitle());
        // Entering "8" stores 800, the same hundredfold scale that turns 1250 into 12.50.
        assertEquals(800, made.getReward());
        assertEquals(30.2901, made.getLat(), 1e-9);
        // The stored image path is a generated upload key (eight digits, then 32 word characters),
        // so the local file name is not reused.
        assertTrue(made.getImages().matches("/ilocallife/\\d{8}/\\w{32}\\.jpg"));
    }

    @Test
    public void ordersOfEachKindListAndOpenTheOrder() {
        TestServer.start();
        String asker = TestServer.signIn(ASKER).getName();
        long id = publish(0);
        String helper = TestServer.signIn(HELPER).getName();
        HelpOrder order = takeOn(id);

        // The helper's order list shows the asker's name, the waiting status, the request title
        // and the reward.
        MyOrdersActivity mine = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        View row = firstRow(mine);
        assertEquals(asker, text(row, R.id.userName));
        assertEquals("等待接受", text(row, R.id.status));
        assertEquals("搬家", text(row, R.id.title));
        assertEquals("12.50", text(row, R.id.reward));
        row.performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        // A row click passes the order id as a string extra.
        assertEquals(String.valueOf(order.getOrderId()), next.getStringExtra(HelpOrderActivity.EXTRA_HELP_ORDER_ID));

        TestServer.signIn(ASKER);
        // On the asker's posted list the first row names the helper who took it on.
        assertEquals(helper, text(firstRow(Robolectric.buildActivity(MyPostedHelpActivity.class).setup().get()), R.id.userName));
    }

    private static View firstRow(Activity activity) {
        // Waits until the list has bound at least one row, since its data loads asynchronously.
        RecyclerView list = activity.findViewById(R.id.rcvDataList);
        TestServer.waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }
}
