/*
 * Tests MainActivity's tabs, map, drawer and deep links under Robolectric against TestServer.
 * setUp replaces the default EventBus, starts the server, signs out and grants location, so each
 * test begins as a visitor with a fresh bus. Tests seed users and help requests through the API,
 * set a GPS fix, then build the activity with start. They drive the map through AMap calls and
 * reflection, and pump the main looper with idle. tearDown pauses the controller so the screen
 * leaves the bus.
 */
package com.evvoria.ilocallife.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.HelpService;
import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.ui.settings.AboutActivity;
import com.tencent.qalsdk.service.QalService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private UserService users;

    @Before
    public void setUp() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance"); // a new bus: no screens of earlier tests on it
        bus.setAccessible(true);
        bus.set(null, null);
        TestServer.start();
        users = RetrofitClient.Companion.service(UserService.class);
        // Signing out here makes each test start as a visitor unless it calls signIn.
        UserInfoManager.logout();
        shadowOf((App) App.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // controller stays null in tests that never build the activity.
        if (controller != null) controller.pause(); // off the event bus
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * The last known GPS location is what the screen reads as its fix, so it must be set before
     * start or before the locate button is pressed.
     */
    private static void fix(LatLng at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private AMap map() {
        return ((MapView) main.findViewById(R.id.mapView)).getMap();
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by this many milliseconds, so posted and delayed work
        // up to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static String name(Intent intent) {
        // Short class names are relative to the package, e.g. ".ui.login.LoginActivity"; null
        // means nothing was started, which the cold-start test relies on.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** A tap on a drawn marker. */
    private void tap(Marker marker) throws Exception {
        // The map has no real touch input here, so the registered listener is read from AMap's
        // private field and called with the marker.
        Field listener = AMap.class.getDeclaredField("markerClickListener");
        listener.setAccessible(true);
        ((AMap.OnMarkerClickListener) listener.get(map())).onMarkerClick(marker);
    }

    private static void tap(View list, View row) {
        // A down and an up 5 px inside the row are sent to the list, so the list's own touch
        // handling sees a tap on that row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX() + 5, row.getY() + 5, 0));
        }
    }

    /** Picks a menu item or presses a button in the open drawer; returns the screen started. */
    private Intent fromDrawer(int id, boolean button) {
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // The drawer opens without animation so the item is reachable at once; closing is
        // animated, hence the stepped frames below.
        drawer.openDrawer(GravityCompat.START, false);
        if (button) main.findViewById(id).performClick();
        else ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // 40 steps of 25 ms give one second of animation, and computeScroll moves the drawer one
        // frame each time.
        for (int i = 0; i < 40; i++) { // the frames of the closing animation
            idle(25);
            drawer.computeScroll();
        }
        // A further 100 ms lets the click's deferred navigation run after the drawer has closed.
        idle(100);
        return next();
    }

    /** The list and the map show this user alone. */
    private boolean shows(RecyclerView list, UserInfo user) {
        // True only when the list holds exactly one user and the map exactly one marker, both with
        // this user's id.
        UserInfo row = list.getAdapter().getItemCount() == 1 ? ((FindFragment.UserListAdapter) list.getAdapter()).getItem(0) : null;
        List<Marker> markers = map().getMapScreenMarkers();
        return row != null && row.getUserId() == user.getUserId()
                && markers.size() == 1 && ((UserInfo) markers.get(0).getObject()).getUserId() == user.getUserId();
    }

    private void selectTab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
        // The tab switch and its title and menu updates are posted, so 100 ms is idled before
        // checking.
        idle(100);
    }

    @Test
    public void firstFixCentresMapAndIsReported_locateAnd3d() {
        UserInfo me = TestServer.signIn("13800008201");
        LatLng first = new LatLng(41.80, 123.40), second = new LatLng(41.85, 123.45);
        fix(first);
        start();
        // The camera centres on the fix present at startup.
        assertEquals(first, map().getCameraPosition().target);
        // The fix is also sent to the server as the user's location; the test polls the user's
        // record until it matches.
        TestServer.waitFor(() -> users.userInfo(me.getUserId()).blockingFirst().getBody().getLocationLatLng().equals(first));

        fix(second);
        // A new fix picked up on resume does not move the camera; only the locate button recentres
        // on it.
        controller.pause().resume();
        idle(100);
        assertEquals(first, map().getCameraPosition().target);
        main.findViewById(R.id.btn_locate).performClick();
        idle(100);
        assertEquals(second, map().getCameraPosition().target);

        // The 3D box toggles tilt to 60 and back to 0, each after a second of camera animation.
        for (float tilt : new float[]{60, 0}) {
            main.findViewById(R.id.cbSwitch3d).performClick();
            idle(1000);
            assertEquals(tilt, map().getCameraPosition().tilt, 0.01);
        }
    }

    @Test
    public void nearbyPeopleFollowTheMapCentre() throws Exception {
        UserInfo other = TestServer.signIn("13800008212");
        // Each seeded user is given a location; the last signIn decides who is looking.
        users.setUserLocation(other.getUserId(), 44.90, 125.30, "", "").blockingFirst();
        UserInfo atTheFix = TestServer.signIn("13800008213");
        users.setUserLocation(atTheFix.getUserId(), 45.75, 126.63, "", "").blockingFirst();
        TestServer.signIn("13800008211");
        fix(new LatLng(45.75, 126.63)); // about 130 km from the other: not near
        start();
        selectTab(R.id.navigation_home);
        RecyclerView list = main.findViewById(R.id.rcvDataList);
        TestServer.waitFor(() -> shows(list, atTheFix)); // the search at the fix answers first

        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(44.91, 125.31))); // the user pans the map
        TestServer.waitFor(() -> shows(list, other));
        idle(100);
        // The row text is checked after an idle so the adapter has bound the new user.
        assertEquals(other.getName(), text(list.getChildAt(0), R.id.nickname));

        // Tapping the marker fills the info panel; its first child opens the user screen with the
        // UserInfo passed as a serializable extra.
        tap(map().getMapScreenMarkers().get(0));
        ViewGroup panel = main.findViewById(R.id.infoContainer);
        assertEquals(other.getName(), text(panel, R.id.nickname));
        panel.getChildAt(0).performClick();
        assertEquals(other.getName(), ((UserInfo) next().getSerializableExtra("userInfo")).getName());
        tap(list, list.getChildAt(0));
        // A tap on the list row opens the user screen too, but with the id as a string extra.
        assertEquals(String.valueOf(other.getUserId()), next().getStringExtra("userId"));

        // The show box hides the list and a second click shows it again.
        main.findViewById(R.id.cbSwitchShow).performClick();
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.cbSwitchShow).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void tabsAndTitles_plusAndDrawerAskVisitorToSignIn() {
        start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The loop runs from index 3 down to 0. Each tab sets the toolbar title to its menu title,
        // and only the first two offer the add action.
        Menu items = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu(); // moment, find, message, more
        for (int i = 3; i >= 0; i--) {
            selectTab(items.getItem(i).getItemId());
            assertEquals(i, tabs.getCurrentTab());
            assertEquals(items.getItem(i).getTitle().toString(), toolbar.getTitle().toString());
            assertEquals(i < 2, toolbar.getMenu().findItem(R.id.action_add) != null);
        }
        // The loop ends on tab 0, so add here is the moment tab's; as a visitor it leads to
        // sign-in, as does the wallet.
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        assertEquals(".ui.login.LoginActivity", name(next()));
        assertEquals(".ui.login.LoginActivity", name(fromDrawer(R.id.nav_my_wallet, false)));
        TestServer.signIn("13800008221");
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        assertEquals(".ui.moment.PostMomentActivity", name(next()));
    }

    @Test
    public void drawerShowsFetchedUserAndOpensScreens() {
        UserInfo me = TestServer.signIn("13800008231");
        // The nickname is changed on the server before start, so the drawer header can only show
        // it by fetching the user.
        users.setUserInfo(me.getUserId(), Collections.singletonMap("nickname", "邻居小王")).blockingFirst();
        start();
        TestServer.waitFor(() -> text(main.findViewById(R.id.nav_view), R.id.tvUserName).equals("邻居小王"));
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        assertEquals(String.valueOf(me.getUserId()), next().getStringExtra("userId"));
        // Parallel arrays: ids[i] opens screens[i]. Only index 4 is a button rather than a menu
        // item, hence i == 4 below.
        int[] ids = {R.id.nav_my_wallet, R.id.nav_my_order, R.id.nav_my_comments, R.id.nav_my_publish, R.id.btn_settings};
        String[] screens = {"wallet.MyWallet", "help.MyOrders", "moment.MyComments", "help.MyPostedHelp", "settings.Settings"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(".ui." + screens[i] + "Activity", name(fromDrawer(ids[i], i == 4)));
        }
        assertTrue(fromDrawer(R.id.btn_exit_app, true).getBooleanExtra("exitApp", false)); // MainActivity ends the app
    }

    /** The signed-in user asks for help at the point. */
    private static void askForHelp(LatLng at) {
        // Only the title and point are needed for a marker; the reward and limit are 0.
        RetrofitClient.Companion.service(HelpService.class).publishHelpInfo(UserInfoManager.getUserId(), "借梯子", "", "",
                at.latitude, at.longitude, "", 0L, "", 0L).blockingFirst();
    }

    @Test
    public void helpNearTheMapCentreShowsMarkersWithOrWithoutAvatar_panelOpensHelp() throws Exception {
        // The avatar URL points at a seeded image on TestServer, so one marker gets a loaded
        // avatar and the other the default.
        String avatar = "http://localhost:" + TestServer.start().port() + "/ilocallife/seed/pic1.png";
        UserInfo withAvatar = TestServer.signIn("13800008241");
        users.setUserInfo(withAvatar.getUserId(), Collections.singletonMap("avatar", avatar)).blockingFirst();
        users.setUserLocation(withAvatar.getUserId(), 36.06, 103.84, "", "").blockingFirst();
        askForHelp(new LatLng(36.06, 103.84));
        TestServer.signIn("13800008242");
        askForHelp(new LatLng(36.07, 103.82));
        TestServer.signIn("13800008243");
        fix(new LatLng(36.05, 103.83));
        start();
        // A third user at the fix sees both requests as markers.
        TestServer.waitFor(() -> map().getMapScreenMarkers().size() == 2);
        for (Marker marker : map().getMapScreenMarkers()) {
            tap(marker);
            // For each marker, the info window opens the help screen with that marker's request
            // id.
            main.findViewById(R.id.help_info_window).performClick();
            assertEquals(((HelpInfo) marker.getObject()).getId(), next().getLongExtra("helpId", 0));
        }

        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.0, 110.0))); // no help near
        TestServer.waitFor(() -> map().getMapScreenMarkers().isEmpty());
        // Panning back brings both markers back, so the search follows the camera in both
        // directions.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(36.05, 103.83)));
        TestServer.waitFor(() -> map().getMapScreenMarkers().size() == 2);
        selectTab(R.id.navigation_home); // users near the centre again
        TestServer.waitFor(() -> map().getMapScreenMarkers().size() == 1 && map().getMapScreenMarkers().get(0).getObject() instanceof UserInfo);
    }

    @Test
    public void moreTabBannerAndRowsOpenPages() {
        QalService.context = null; // the margin must not depend on IM
        start();
        selectTab(R.id.navigation_more);
        RecyclerView news = main.findViewById(R.id.rcvNews);
        // The news list is loaded asynchronously; four items are expected from the server's seed
        // data.
        TestServer.waitFor(() -> news.getAdapter().getItemCount() == 4);
        idle(100);
        ((ViewGroup) news.getChildAt(0).findViewById(R.id.bannerViewPager)).getChildAt(0).performClick();
        assertTrue(next().getStringExtra("url").endsWith("/page/appNews/1"));
        news.getChildAt(1).performClick();
        assertTrue(next().getStringExtra("url").endsWith("/page/appNews/3"));
        // The first row's bottom decoration equals dp_8.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.dp_8), news.getLayoutManager().getBottomDecorationHeight(news.getChildAt(0)));
    }

    @Test
    public void moreTabThatCannotLoadSaysSoAndStopsLoading() {
        start();
        // The server is cut off after start, so only the news fetch on tab selection fails.
        TestServer.unreachable();
        selectTab(R.id.navigation_more);
        TestServer.waitFor(() -> "无网络，请连接网络".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.rcvNews).isShown());
    }

    @Test
    public void routeOpensHelpOrderOnAColdStartToo_noExtrasIgnored() {
        // A push-style intent: pageId "4" with an orderId in pageParams opens the help order
        // screen with that id as a string.
        Intent push = new Intent(App.getContext(), MainActivity.class).putExtra("pageId", "4").putExtra("pageParams", "{orderId: 42}");
        controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        main = controller.get();
        assertEquals("42", next().getStringExtra("helpOrderId"));
        // The same route works when the intent arrives at a running activity.
        controller.newIntent(push);
        assertEquals("42", next().getStringExtra("helpOrderId"));
        // An intent without these extras starts nothing.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertNull(next());
    }

    @Test
    public void upgradeCheckOnStartAndFromAbout() {
        start(); // checks silently
        Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.tvUpdate).performClick();
        // The About check shows a toast as soon as it starts, before any answer.
        assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2); // both from About: the check on start is silent
        assertEquals("你已经是最新版了", ShadowToast.getTextOfLatestToast());
    }
}
