package com.evvoria.ilocallife.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.HelpListEvent;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.ui.settings.AboutActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private UserService users;

    @Before
    public void setUp() {
        System.setProperty("ilocallife.upgrade.host", "localhost:" + TestServer.start().port());
        users = RetrofitClient.Companion.service(UserService.class);
        UserInfoManager.logout();
        shadowOf((App) App.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private AMap map() {
        return ((MapView) main.findViewById(R.id.mapView)).getMap();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String next() {
        return name(shadowOf(main).getNextStartedActivity());
    }

    private static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** What a tap on the marker does on a drawn map: the map's marker-click listener gets it. */
    private void tap(Marker marker) throws Exception {
        Field listener = AMap.class.getDeclaredField("markerClickListener");
        listener.setAccessible(true);
        ((AMap.OnMarkerClickListener) listener.get(map())).onMarkerClick(marker);
    }

    private static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the drawer and picks a menu item (id) or presses a drawer button (view id); returns the screen opened. */
    private Intent fromDrawer(int id, boolean button) {
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        if (button) main.findViewById(id).performClick();
        else ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        for (int i = 0; i < 40; i++) { // the frames of the closing animation
            idle(25);
            drawer.computeScroll();
        }
        idle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    private void selectTab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
        idle(100);
    }

    @Test
    public void firstFixCentresTheMapAndIsReported_locateRecentresOnTheNextFix_3dTilts() throws Exception {
        UserInfo me = TestServer.signIn("13800008201");
        fix(41.80, 123.40);
        start();
        assertEquals(new LatLng(41.80, 123.40), map().getCameraPosition().target);
        TestServer.waitFor(() -> users.userInfo(me.getUserId()).blockingFirst().getBody().getLocationLatLng().equals(new LatLng(41.80, 123.40)));

        fix(41.85, 123.45);
        controller.pause().resume();
        idle(100);
        assertEquals(new LatLng(41.80, 123.40), map().getCameraPosition().target);
        main.findViewById(R.id.btn_locate).performClick();
        controller.pause().resume();
        idle(100);
        assertEquals(new LatLng(41.85, 123.45), map().getCameraPosition().target);

        main.findViewById(R.id.cbSwitch3d).performClick();
        idle(1000);
        assertEquals(60f, map().getCameraPosition().tilt, 0.01);
        main.findViewById(R.id.cbSwitch3d).performClick();
        idle(1000);
        assertEquals(0f, map().getCameraPosition().tilt, 0.01);
    }

    @Test
    public void nearbyPeopleFollowTheMapCentre_markerPanelAndRowOpenTheProfile_checkBoxTogglesTheList() throws Exception {
        UserInfo other = TestServer.signIn("13800008212");
        users.setUserLocation(other.getUserId(), 44.90, 125.30, "", "").blockingFirst();
        TestServer.signIn("13800008211");
        fix(45.75, 126.63); // about 130 km away: not near
        start();
        selectTab(R.id.navigation_home);
        RecyclerView list = main.findViewById(R.id.rcvDataList);
        for (int i = 0; i < 10; i++) TestServer.waitFor(() -> true); // let the search from the fix answer
        assertEquals(0, list.getAdapter().getItemCount());

        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(44.91, 125.31))); // the user pans the map
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && map().getMapScreenMarkers().size() == 1);
        idle(100);
        assertEquals(other.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString());

        tap(map().getMapScreenMarkers().get(0));
        ViewGroup panel = main.findViewById(R.id.infoContainer);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(other.getName(), ((TextView) panel.findViewById(R.id.nickname)).getText().toString());
        panel.getChildAt(0).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(other.getUserId()), profile.getStringExtra("userId"));
        assertEquals(other.getName(), ((UserInfo) profile.getSerializableExtra("userInfo")).getName());
        tap(list, list.getChildAt(0));
        assertEquals(String.valueOf(other.getUserId()), shadowOf(main).getNextStartedActivity().getStringExtra("userId"));

        main.findViewById(R.id.cbSwitchShow).performClick();
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.cbSwitchShow).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void tabsSwitchWithTheirTitles_plusAsksAVisitorToSignInElseOpensPostMoment() {
        start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        int[] items = {R.id.navigation_moment, R.id.navigation_home, R.id.navigation_message, R.id.navigation_more};
        int[] titles = {R.string.main_nav_moment, R.string.main_nav_find, R.string.main_nav_message, R.string.main_nav_more};
        for (int i = 3; i >= 0; i--) {
            selectTab(items[i]);
            assertEquals(i, tabs.getCurrentTab());
            assertEquals(main.getString(titles[i]), toolbar.getTitle().toString());
            assertEquals(i < 2, toolbar.getMenu().findItem(R.id.action_add) != null);
        }
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        assertEquals(".ui.login.LoginActivity", next());
        TestServer.signIn("13800008221");
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        assertEquals(".ui.moment.PostMomentActivity", next());
    }

    @Test
    public void drawerShowsTheFetchedUserAndOpensTheirScreens_exitEndsTheApp() {
        UserInfo me = TestServer.signIn("13800008231");
        users.setUserInfo(me.getUserId(), Collections.singletonMap("nickname", "邻居小王")).blockingFirst();
        start();
        TextView name = main.findViewById(R.id.tvUserName);
        TestServer.waitFor(() -> name.getText().toString().equals("邻居小王"));
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(me.getUserId()), profile.getStringExtra("userId"));
        assertEquals(".ui.wallet.MyWalletActivity", name(fromDrawer(R.id.nav_my_wallet, false)));
        assertEquals(".ui.help.MyOrdersActivity", name(fromDrawer(R.id.nav_my_order, false)));
        assertEquals(".ui.moment.MyCommentsActivity", name(fromDrawer(R.id.nav_my_comments, false)));
        assertEquals(".ui.help.MyPostedHelpActivity", name(fromDrawer(R.id.nav_my_publish, false)));
        assertEquals(".ui.settings.SettingsActivity", name(fromDrawer(R.id.btn_settings, true)));

        Intent exit = fromDrawer(R.id.btn_exit_app, true);
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            controller.newIntent(exit);
        } catch (RuntimeException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void drawerAsksAVisitorToSignIn() {
        start();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        assertEquals(".ui.login.LoginActivity", next());
        assertEquals(".ui.login.LoginActivity", name(fromDrawer(R.id.nav_my_wallet, false)));
    }

    @Test
    public void helpListDrawsAMarkerPerHelp_withOrWithoutCreatorAvatar_markerPanelOpensTheHelp() throws Exception {
        start();
        String avatar = "http://localhost:" + TestServer.start().port() + "/ilocallife/seed/pic1.png";
        List<HelpInfo> helps = new Gson().fromJson("[{id: 7, lat: 30.3, lng: 120.2, creatorAvatar: '" + avatar + "'}, {id: 8, lat: 30.31, lng: 120.21}]",
                new TypeToken<List<HelpInfo>>() {}.getType());
        EventBus.getDefault().post(new HelpListEvent(helps));
        TestServer.waitFor(() -> map().getMapScreenMarkers().size() == 2);
        Marker second = map().getMapScreenMarkers().get(0);
        if (((HelpInfo) second.getObject()).getId() != 8) second = map().getMapScreenMarkers().get(1);
        tap(second);
        View panel = main.findViewById(R.id.help_info_window);
        assertNotNull(panel);
        panel.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(8L, details.getLongExtra("helpId", 0));
    }

    @Test
    public void moreTabShowsAppNewsAsBannerAndRows_eachOpensItsPage() {
        QalService.context = null; // the IM SDK not started: the section margin must not depend on it
        start();
        selectTab(R.id.navigation_more);
        RecyclerView news = main.findViewById(R.id.rcvNews);
        TestServer.waitFor(() -> news.getAdapter().getItemCount() == 4);
        idle(100);
        ViewGroup pages = news.getChildAt(0).findViewById(R.id.bannerViewPager);
        pages.getChildAt(0).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/page/appNews/1"));
        assertEquals("新版本：瞬间支持多图", ((TextView) news.getChildAt(1).findViewById(R.id.title)).getText().toString());
        news.getChildAt(1).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/page/appNews/3"));
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.dp_8),
                news.getLayoutManager().getBottomDecorationHeight(news.getChildAt(0)));
    }

    @Test
    public void helpOrderRouteOpensTheOrder_anIntentWithoutExtrasIsIgnored() {
        start();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("pageId", "4").putExtra("pageParams", "{\"orderId\": 42}"));
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals("42", order.getStringExtra("helpOrderId"));
        controller.newIntent(new Intent(main, MainActivity.class));
        assertNull(next());
    }

    @Test
    public void upgradeIsCheckedSilentlyOnStartAndAloudFromAbout() {
        start();
        idle(500);
        assertEquals(0, ShadowToast.shownToastCount());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tvUpdate).performClick();
        assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("你已经是最新版了", ShadowToast.getTextOfLatestToast());
    }
}
