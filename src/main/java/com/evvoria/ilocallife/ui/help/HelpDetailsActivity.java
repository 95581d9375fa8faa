/*
 * Shows one help request. onCreate reads the request id from the launching intent or the saved
 * state, sets up a map that cannot be moved by gestures, and asks the presenter to load the
 * request. The presenter's callback, updateHelpViews, fills the texts, the image banner and the
 * footer buttons. It also starts an asynchronous walking-route search from the user's stored
 * position to the request's coordinates, and onWalkRouteSearched then draws that route and shows
 * its distance. The map pulls live fixes through the LocationSource pair activate/deactivate,
 * which own the location client; mHelpInfo stays null until the request loads, so clicks and
 * isMine check it first.
 */
package com.evvoria.ilocallife.ui.help;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.common.widget.banner.Banner;
import com.evvoria.ilocallife.common.widget.banner.Transformer;
import com.evvoria.ilocallife.map.overlay.WalkRouteOverlay;
import com.evvoria.ilocallife.map.util.AMapUtil;
import com.evvoria.ilocallife.ui.UINavUtils;
import com.evvoria.ilocallife.ui.im.ChatActivity;
import com.evvoria.ilocallife.util.NumberUtils;
import com.evvoria.ilocallife.util.ToastUtils;
import com.evvoria.ilocallife.util.image.LoadImageUtils;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own map location source, location listener and route-search listener, so every map
 * callback lands on this activity.
 */
public class HelpDetailsActivity extends MVPActionBarActivity<HelpDetailsContract.View, HelpDetailsPresenter>
        implements HelpDetailsContract.View, LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener {
    /**
     * One key serves both as the intent extra and as the saved-state entry; a launch without the
     * extra gives id 0.
     */
    public static final String EXTRA_HELP_ID = "helpId";
    /**
     * Applied when the map is first created and again on every setUpMap call.
     */
    public static final int DEFAULT_ZOOM_NUM = 12;
    Banner banner;
    ImageView ivAvatar;
    TextView tvNickname;
    TextView tvCredit;
    TextView tvTitle;
    TextView tvReward;
    TextView tvContent;
    TextureMapView mapView;
    TextView tvDistance;
    LinearLayout footerButtonContainer;
    Button btnChat;
    Button btnHelp;
    View footerDivider;
    /**
     * Obtained from mapView once in initMap; the route and location callbacks draw on it
     * afterwards.
     */
    private AMap mAMap;
    /**
     * Owned by activate/deactivate: created on the first activate, then stopped, destroyed and
     * cleared on deactivate.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Handed in by the map in activate; onLocationChanged forwards fixes only while it is
     * non-null.
     */
    private OnLocationChangedListener mLocationListener;
    private long mHelpId;
    /**
     * Set by updateHelpViews; null until the presenter delivers the request.
     */
    private HelpInfo mHelpInfo;

    @Override
    @NonNull
    protected View createContentView(@NonNull ViewGroup container) {
        return inflateContentView(R.layout.activity_help_details);
    }

    @Override
    @NonNull
    protected HelpDetailsPresenter createPresenter() {
        return new HelpDetailsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowContentLoading(true);
        super.onCreate(savedInstanceState);

        // A fresh launch reads the id from the intent (0 if absent); a recreated activity restores
        // the value written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mHelpId = getIntent().getLongExtra(EXTRA_HELP_ID, 0);
        } else {
            mHelpId = savedInstanceState.getLong(EXTRA_HELP_ID);
        }

        // initMap below needs mapView, so the view lookups must come before it.
        initViews();

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }

        // The map gets the saved bundle so it can restore its own state; the fetch runs last, once
        // the views it will fill exist.
        initMap(savedInstanceState);
        getMPresenter().fetchHelpInfo(mHelpId);
    }

    private void initViews() {
        btnChat = (Button) findViewById(R.id.btn_chat);
        btnHelp = (Button) findViewById(R.id.btn_help);
        footerDivider = findViewById(R.id.footer_divider);
        footerButtonContainer = (LinearLayout) findViewById(R.id.footerButtonContainer);
        banner = (Banner) findViewById(R.id.fl_banner);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvCredit = (TextView) findViewById(R.id.tv_credit);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvReward = (TextView) findViewById(R.id.tv_reward);
        tvContent = (TextView) findViewById(R.id.tv_content);
        mapView = (TextureMapView) findViewById(R.id.map_view);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help_details, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle: resume, pause, save and destroy are each
        // forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(EXTRA_HELP_ID, mHelpId);
        // Written into the same bundle that initMap passes back to mapView.onCreate on recreation.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Handles the footer buttons and the distance text; any other id goes to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chat:
                if (mHelpInfo != null && UserInfoManager.login(this)) {
                    // The chat peer is the creator id with an "i" prefix. Nothing happens before
                    // the help info has loaded, and a visitor is asked to sign in first.
                    ChatActivity.Companion.navToChat(HelpDetailsActivity.this,
                            "i" + mHelpInfo.getCreatorId(), TIMConversationType.C2C);
                }
                break;
            case R.id.btn_help:
                // Ignored until the request has loaded, because both branches below read
                // mHelpInfo.
                if (mHelpInfo == null) {
                    return;
                }
                if (isMine()) {
                    // The creator's "查看订单" opens the order in progress on the request.
                    HelpOrder order = new HelpOrder();
                    order.setOrderId(mHelpInfo.getOrderId());
                    order.setOrderHelpCreatorId(mHelpInfo.getCreatorId());
                    UINavUtils.navToHelpOrderActivity(HelpDetailsActivity.this, order);
                    // The break keeps the creator from falling through to the confirm screen.
                    break;
                }
                // Every other viewer reaches the confirm screen with the loaded request, including
                // one who is not logged in, since isMine is false then.
                UINavUtils.navToConfirmHelpActivity(HelpDetailsActivity.this, mHelpInfo);
                break;
            case R.id.tv_distance:
                // Tapping the distance text only shows a short toast.
                ToastUtils.showMessageShort("导航");
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * mapView.onCreate must run before getMap. The null check applies the camera, style and UI
     * settings only once, while setUpMap runs on every call.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mapView.getMap();
            CameraUpdate zoomTo = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_NUM);
            mAMap.moveCamera(zoomTo);
            setupMyLocationStyle();
            mAMap.setMyLocationEnabled(true);
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setLogoPosition(2);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            // With zoom and scroll gestures off, the visible area changes only through code, such
            // as the route overlay's zoomToSpan.
            uiSettings.setZoomGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(false);
            // Removes anything already drawn before the route overlay is added later.
            mAMap.clear();
        }
        setUpMap();
    }

    /**
     * Registering this activity as the location source and enabling the layer leads the map to
     * call activate, which starts the location client.
     */
    private void setUpMap() {
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_NUM));
    }

    /**
     * Styles the user's position marker with a custom icon and no visible accuracy circle: the
     * stroke width is 0 and the fill is fully transparent.
     */
    private void setupMyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_navi_map_gps_locked));// 设置小蓝点的图标
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.parseColor("#00000000"));// 设置圆形的填充颜色
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationType(5);
        mAMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Presenter callback with the loaded request. It fills the header, banner, route search and
     * footer in that order. The footer relies on isMine, which reads mHelpInfo, so the assignment
     * must come first.
     */
    @Override
    public void updateHelpViews(@NonNull HelpInfo helpInfo) {
        mHelpInfo = helpInfo;
        tvNickname.setText(helpInfo.getCreatorName());
        tvTitle.setText(helpInfo.getTitle());
        tvContent.setText(helpInfo.getContent());
        LoadImageUtils.loadAvatar(this, ivAvatar, helpInfo.getCreatorAvatar());

        String reward = NumberUtils.formatYuanMoney(helpInfo.getReward());
        tvReward.setText(reward);
        String helpImages = helpInfo.getImages();
        // A null or empty image string hides the banner entirely.
        if (TextUtils.isEmpty(helpImages)) {
            banner.setVisibility(View.GONE);
        } else {
            // The images arrive as one '|'-separated string, so "a.jpg|b.jpg" gives two pages; the
            // backslashes are needed because split takes a regex.
            String[] images = helpImages.split("\\|");
            List<String> imageList = Arrays.asList(images);
            // 设置内置样式
            banner.setBannerStyle(1);
            // 设置图片加载器
            banner.setBannerAdapter(new GlideImageLoader());
            // 设置图片集合
            banner.setImages(imageList);
            // 设置切换动画效果
            banner.setBannerAnimation(Transformer.Default);
            // 关闭自动轮播
            banner.isAutoPlay(false);
            // 设置轮播时间间隔（毫秒）
            banner.setDelayTime(3000);
            // 设置指示器位置
            banner.setIndicatorGravity(6);
            banner.start();

            // The listener splits mHelpInfo's images again rather than reusing imageList, so it
            // reads the request stored at click time; position is the tapped page, and the gallery
            // opens there.
            banner.setOnBannerListener(position -> {
                String[] mImages = mHelpInfo.getImages().split("\\|");
                List<Uri> imageAbsPaths = new ArrayList<>();
                for (String mImage : mImages) {
                    // Each entry is a path, so the file host is put in front of it to build the
                    // full image address.
                    imageAbsPaths.add(LoadImageUtils.getImageUri(mImage));
                }
                ImageGalleryActivity.navTo(HelpDetailsActivity.this, position, imageAbsPaths);

            });
        }

        // The search is asynchronous; its result arrives in onWalkRouteSearched on this activity.
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // The start is the position kept by UserInfoManager, not the live fix from the location
        // client; the end is the request's own coordinates.
        LatLng latLng = UserInfoManager.getInstance().optCurrentPosition();
        LatLonPoint start = new LatLonPoint(latLng.latitude, latLng.longitude);
        LatLonPoint end = new LatLonPoint(helpInfo.getLat(), helpInfo.getLng());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start,
                end);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
        routeSearch.calculateWalkRouteAsyn(query);//异步路径规划步行模式查询
        // The divider and footer are made visible on each update, and the branches below hide
        // parts according to the viewer and the status.
        footerDivider.setVisibility(View.VISIBLE);
        footerButtonContainer.setVisibility(View.VISIBLE);
        // Creator view: only status 1 keeps the footer, with a single enabled button that onClick
        // routes to the order; every other status hides the footer.
        if (isMine()) {
            if (helpInfo.getStatus() != 1) {
                footerButtonContainer.setVisibility(View.GONE);
            } else {
                footerButtonContainer.setVisibility(View.VISIBLE);
                btnHelp.setText("查看订单");
                btnHelp.setEnabled(true);
                btnHelp.setVisibility(View.VISIBLE);
                btnChat.setVisibility(View.GONE);
            }
        } else {// 非创建者看到的界面
            footerButtonContainer.setVisibility(View.VISIBLE);
            // Other viewers: status 0 offers both help and chat, and 1 hides the footer and
            // divider. 2 and 4 show a disabled '已失效', and 3 a disabled '已结束'. Any other value
            // leaves the footer visible with the buttons as they were.
            switch (helpInfo.getStatus()) {
                case 0: {
                    btnHelp.setVisibility(View.VISIBLE);
                    btnHelp.setText(R.string.help);
                    btnHelp.setEnabled(true);
                    btnChat.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    btnHelp.setText("");
                    btnHelp.setEnabled(true);
                    btnHelp.setVisibility(View.GONE);
                    btnChat.setVisibility(View.GONE);
                    footerDivider.setVisibility(View.GONE);
                    footerButtonContainer.setVisibility(View.GONE);
                    break;
                }
                case 2:
                case 4: {
                    btnHelp.setText("已失效");
                    btnHelp.setEnabled(false);
                    btnChat.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    btnHelp.setText("已结束");
                    btnHelp.setEnabled(false);
                    btnChat.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * True only when a user is logged in, the request has loaded and the user's id equals the
     * creator id; otherwise false.
     */
    private boolean isMine() {
        boolean isMine = false;
        if (UserInfoManager.isLogin() && mHelpInfo != null) {
            long userId = UserInfoManager.getInstance().getUserId();
            if (userId == mHelpInfo.getCreatorId()) {
                isMine = true;
            }
        }
        return isMine;
    }

    /**
     * Passes a fix to the map only after the map has activated this source and only when the fix's
     * error code is 0; other fixes are dropped without a log line.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mLocationListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocationListener.onLocationChanged(aMapLocation);
                Log.d("onLcoationChanged", "城市：" + aMapLocation.getCity() + ", lat - " + aMapLocation.getLatitude() +
                        ", lng - " + aMapLocation.getLongitude());
            }
        }
    }

    /**
     * A client is built only when none exists, so repeated calls just swap the listener and keep
     * one client running; its options make it keep reporting every 2000 ms until deactivate.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mLocationListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getContext());
            mLocationClient.setLocationListener(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置不返回地址信息
            locationOption.setNeedAddress(false);
            //设置持续定位
            locationOption.setOnceLocation(false);
            //设置不允许模拟位置
            locationOption.setMockEnable(false);
            //设置定位间隔,单位毫秒
            locationOption.setInterval(2000);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(locationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and nulls both fields, so a later activate builds a fresh
     * client.
     */
    @Override
    public void deactivate() {
        mLocationListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * The map is cleared first whatever the outcome. For code 1000 only the first returned path is
     * drawn; with a null or empty path list nothing is drawn and the distance text is left
     * unchanged. Any other code is shown as a toast with the raw number.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        mAMap.clear(false);
        if (rCode == 1000) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    WalkPath walkPath = walkRouteResult.getPaths()
                            .get(0);
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, mAMap,
                            walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    // Fits the camera to the route; with gestures off, this is what moves the
                    // view.
                    walkRouteOverlay.zoomToSpan();
                    // The distance is cut to an int (1234.7 becomes 1234) and then formatted by
                    // getFriendlyLength into the help_dest_navigation string.
                    int dis = (int) walkPath.getDistance();
                    String des = AMapUtil.getFriendlyTime((int) walkPath.getDuration())
                            + "(" + AMapUtil.getFriendlyLength(dis) + ")";
                    String dest = getResources().getString(R.string.help_dest_navigation, AMapUtil.getFriendlyLength(dis));
                    tvDistance.setText(dest);
                    tvDistance.setVisibility(View.VISIBLE);
                }
            }

        } else {
            ToastUtils.showMessageShort(String.valueOf(rCode));
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }


    /**
     * 自定义的图片加载器
     */
    static class GlideImageLoader implements Banner.Adapter {

        @Override
        public void displayBannerView(@NonNull Context context, Object imageUrl, @NonNull View bannerView) {
            // Each banner item comes from the String list given to setImages, and the view is the
            // ImageView made by createBannerView, so both casts hold here.
            LoadImageUtils.loadImage(context, (ImageView)bannerView, (String) imageUrl);
        }

        @Override
        public View createBannerView(@NonNull Context context) {
            // Each page gets a plain ImageView, filled later by displayBannerView.
            return new ImageView(context);
        }
    }
}
