/*
 * Robolectric tests of the moments feed inside MainActivity, the post screen, the place picker and
 * the my-comments list, each run against the stub server. They reuse MomentDetailTest's static
 * helpers: post seeds moments through the API, until moves the main looper while polling, and text
 * and toast read the UI. tap sends a raw down and up pair, so touch-based item handling runs.
 * scrollToEnd drives the feed's scroll-load listener and waits until it is no longer loading.
 */
package com.evvoria.ilocallife.ui.moment;

import static com.evvoria.ilocallife.ui.moment.MomentDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.bean.moment.Moment;
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity;
import com.evvoria.ilocallife.ui.SelectAddressActivity;
import com.evvoria.ilocallife.ui.home.MainActivity;
import com.evvoria.ilocallife.ui.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    static void tap(View view, float x, float y) {
        // The down and up events are 50 ms apart at the same point, given in the view's own
        // coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls the feed to its end (up a little first, so the list really moves) and waits for the load. */
    static void scrollToEnd(RecyclerView list, MomentsFragment feed) {
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        // The load counts as over once isScrollLoading turns false, whether the request succeeded
        // or failed.
        until(() -> !feed.mOnScrollLoadListener.isScrollLoading());
    }

    @Test
    public void feedPagesByTwentyReloadsOnPullDownAndRowsOpenProfileGalleryOrDetail() throws Exception {
        TestServer.start();
        UserInfo poster = TestServer.signIn("13900002001");
        // This makes 26 moments in all, and the newest has two images. With pages of twenty, page
        // one holds feed 25 down to feed 6 and page two holds feed 5 down to feed 0.
        for (int i = 0; i < 25; i++) post(poster, "feed " + i, null);
        String newest = post(poster, "feed 25", null, "/ilocallife/seed/pic1.png", "/ilocallife/seed/pic2.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // The toolbar's add action starts PostMomentActivity.
        assertEquals(PostMomentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = main.findViewById(R.id.rcvDataList);
        // The 21 items are the 20 moments of page one plus the footer row.
        until(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 21);
        View row = list.getChildAt(0);
        assertEquals("feed 25", text(row, R.id.content));
        // The user area opens the poster's profile and passes the id as a string extra.
        row.findViewById(R.id.userContainer).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + poster.getUserId(), profile.getStringExtra("userId"));
        // A tap elsewhere on the row opens that moment's detail.
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(newest, detail.getStringExtra(MomentDetailActivity.EXTRA_MOMENT_ID));

        // a failed scroll-load asks for the same page again
        MomentsFragment feed = (MomentsFragment) main.getSupportFragmentManager().findFragmentByTag("瞬间");
        // The fragment is found by the tag it was added under.
        TestServer.unreachable();
        scrollToEnd(list, feed);
        // The failed load added nothing.
        assertEquals(21, list.getAdapter().getItemCount());
        TestServer.start();
        scrollToEnd(list, feed);
        MomentsFragment.MomentAdapter adapter = (MomentsFragment.MomentAdapter) list.getAdapter();
        // Item 20 being feed 5 proves page two came right after page one, with nothing skipped.
        assertEquals("feed 5", adapter.getItem(20).getContent());
        // At most five more scrolls are made, stopping once the listener reports there is no more
        // data.
        for (int i = 0; i < 5 && !feed.mOnScrollLoadListener.isNoMore(); i++) scrollToEnd(list, feed);
        // The last child is the footer, whose text changes to the no-more-data message.
        until(() -> text(list.getChildAt(list.getChildCount() - 1), R.id.tvMoreData).equals("没有更多数据了"));

        // pull down: page 1 again, the rebound rows still open the gallery once, at the tapped image
        list.scrollToPosition(0);
        until(() -> list.findViewHolderForAdapterPosition(0) != null);
        SwipeRefreshLayout srl = main.findViewById(R.id.srlContent);
        // the pull gesture ends in a spinner animation that needs drawn frames: its listener is called instead
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        // After the reload the list is back to 21, down from the 27 reached after paging, so the
        // reload replaced the pages rather than adding to them.
        until(() -> !srl.isRefreshing() && adapter.getItemCount() == 21 && list.getChildCount() > 0);
        RecyclerView images = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.images);
        until(() -> images.getChildCount() == 2);
        View second = images.getChildAt(1);
        // The tap lands at the centre of the second thumbnail, in the image list's coordinates.
        tap(images, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens at position 1, the tapped image, and receives both images.
        assertEquals(1, gallery.getIntExtra(ImageGalleryActivity.EXTRA_IMAGE_POSITION, -1));
        assertEquals(2, gallery.getParcelableArrayListExtra(ImageGalleryActivity.EXTRA_IMAGE_LIST).size());
        // A null means the single tap started only one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void postSendsTextPickedImageAndPlaceAndShowsInTheFeed() throws Exception {
        StubServer server = TestServer.start();
        UserInfo me = TestServer.signIn("13900002002");
        PostMomentActivity post = Robolectric.buildActivity(PostMomentActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.edtContent)).setText("with a picture");
        RecyclerView images = post.findViewById(R.id.rcvImages);
        // At first only one cell is shown, which is where the image picker is opened from.
        until(() -> images.getChildCount() == 1);
        images.getChildAt(0).findViewById(R.id.image).performClick();
        // The image cell asks for a GET_CONTENT picker and waits for its result.
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = File.createTempFile("pick", ".png");
        // A real 40 by 30 PNG is written to a temp file, so the screen has a decodable image to
        // load and upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A second cell appears once the picked image is added.
        until(() -> images.getChildCount() == 2);

        post.findViewById(R.id.tvLocation).performClick();
        ShadowActivity.IntentForResult place = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), place.intent.getComponent().getClassName());
        // PoiData.all supplies the places, and the first one is handed back as if it were picked.
        PoiItem poi = PoiData.all().get(0);
        shadowOf(post).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra(SelectAddressActivity.EXTRA_RESULT_POI, poi));
        assertEquals(poi.getTitle(), text(post.findViewById(android.R.id.content), R.id.tvLocation));

        ((Toolbar) post.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_post, 0);
        until(post::isFinishing);
        assertEquals("发布成功", toast());
        // This fetches page one, size twenty, of the user's moments, where index 0 is the post
        // just made.
        Moment mine = api().fetchMoments(me.getUserId(), 1, 20).blockingFirst().getBody().get(0);
        assertEquals("with a picture", mine.getContent());
        // The stored address is the place's snippet, while the screen showed its title.
        assertEquals(poi.getSnippet(), mine.getAddress());
        assertEquals(1, mine.getImages().size());
        // The image URL is a path on the stub server, and reading one byte shows the upload is
        // served back.
        try (InputStream in = new URL("http://localhost:" + server.port() + mine.getImages().get(0).getImageUrl()).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void placePickerListsNearbyPlacesSearchesAndReturnsTheTappedOne() {
        // Permission and a last known GPS fix are set before the screen starts, so it can list
        // nearby places right away.
        shadowOf((App) App.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.294296);
        fix.setLongitude(120.206417);
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<SelectAddressActivity> screen = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity picker = screen.get();
        RecyclerView list = picker.findViewById(R.id.rcv_address);
        until(() -> list.getChildCount() > 0);
        assertEquals("运河文化广场", text(list.getChildAt(0), R.id.address));

        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query and runs the search.
        search.setQuery("书店", true);
        until(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.address).equals("西子书店"));
        View row = list.getChildAt(0);
        // A real tap at 10 px in from the row's left edge, given in the list's coordinates.
        tap(list, row.getLeft() + 10, row.getTop() + row.getHeight() / 2f);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        PoiItem poi = shadowOf(picker).getResultIntent().getParcelableExtra(SelectAddressActivity.EXTRA_RESULT_POI);
        assertEquals("西子书店", poi.getTitle());

        screen.pause().stop().destroy(); // no location client is left locating
        // After five seconds of looper time, a zero next task time means nothing is left queued on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void myCommentsListsMineNewestFirstAndATapOpensTheMoment() {
        TestServer.start();
        UserInfo me = TestServer.signIn("13900002003");
        String dynId = post(me, "talk here", null);
        api().comment(me.getUserId(), dynId, "" + me.getUserId(), "mine 1").blockingFirst();
        api().comment(me.getUserId(), dynId, "" + me.getUserId(), "mine 2").blockingFirst();
        MyCommentsActivity screen = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcvDataList);
        // The three rows are the two comments and the footer.
        until(() -> list.getChildCount() == 3);
        // The newest comment comes first.
        assertEquals("mine 2", text(list.getChildAt(0), R.id.comment));
        // Tapping a comment row opens the moment that comment belongs to.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(dynId, next.getStringExtra(MomentDetailActivity.EXTRA_MOMENT_ID));
    }
}
