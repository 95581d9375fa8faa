/*
 * MainActivity is the home screen: a toolbar, a side drawer, a bottom navigation bar that switches
 * four tab fragments, and an AMap map shown behind them. Location runs from the map's call to
 * activate, which builds a location client; each good fix then goes to the map's location dot, the
 * presenter and UserInfoManager, and the first fix also moves the camera and posts the LatLng on
 * EventBus. User and help lists arrive as EventBus events while the activity is resumed; each list
 * clears the map and adds one avatar marker per entry, and tapping a marker fills the shared
 * infoContainer panel. Drawer actions wait for the drawer to finish closing, through closeDrawer.
 */
package com.evvoria.ilocallife.ui.home

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.RequestBuilder
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.Global
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.HelpListEvent
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.bean.UserListEvent
import com.evvoria.ilocallife.common.mvp.MVPBaseActivity
import com.evvoria.ilocallife.common.util.ActivityUtils
import com.evvoria.ilocallife.ui.PageRouter
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.im.conversationlist.ConversationListFragment
import com.evvoria.ilocallife.ui.moment.MomentsFragment
import com.evvoria.ilocallife.util.BottomNavigationViewHelper
import com.evvoria.ilocallife.util.LogUtils
import com.evvoria.ilocallife.widget.MyFragmentTabHost
import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Buttons hand this activity to setOnClickListener, so their clicks reach the onClick override,
 * and any id it does not handle goes to the base class.
 */
class MainActivity : MVPBaseActivity<MainContract.View, MainPresenter>(), MainContract.View, NavigationView.OnNavigationItemSelectedListener,
        LocationSource, AMapLocationListener, AMap.OnCameraChangeListener {


    /**
     * Set by activate and cleared by deactivate; onLocationChanged passes fixes to the map only
     * while this is non-null.
     */
    private var mLocationListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Created lazily in activate and destroyed and nulled in deactivate; onResume and onPause
     * start and stop it with !!, so they rely on the map having called activate first.
     */
    private var mLocationClient: AMapLocationClient? = null

    override fun createContentView(parent: ViewGroup): View = inflateContentView(R.layout.activity_main)

    override fun createPresenter(): MainPresenter = MainPresenter()

    private fun initData() {
    }

    private lateinit var mNavigationView: BottomNavigationView
    private lateinit var mTabHost: MyFragmentTabHost
    private lateinit var mAMap: AMap

    /**
     * Lets only the first good fix after a start, or after the locate button, move the camera and
     * post the position; later fixes only update the cached position.
     */
    private var mHasSetMapCamera: Boolean = false

    private lateinit var ivAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvUserDesc: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.setTranslucentStatusBar(this,true)
        super.onCreate(savedInstanceState)

        initData()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayUseLogoEnabled(false)
            setDisplayShowHomeEnabled(false)
        }

        // The toggle links the toolbar's drawer icon to the drawer state; syncState puts the icon
        // in step with the drawer as it is now.
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        // The map view must get its onCreate here, so the later lifecycle forwarding in onResume,
        // onPause and onDestroy acts on a created view.
        initMap(savedInstanceState)

        mTabHost = findViewById(android.R.id.tabhost)
        mTabHost.run {
            setup(this@MainActivity,supportFragmentManager, R.id.realtabcontent) // need to setup before add tab
            // Tab order fixes the indexes used by the bottom navigation: 0 moments, 1 find, 2
            // messages, 3 more.
            addTab(newTabSpec(TAB_INDICATOR_HELP).setIndicator(TAB_INDICATOR_HELP), MomentsFragment::class.java, Bundle())
            addTab(newTabSpec(TAB_INDICATOR_FIND).setIndicator(TAB_INDICATOR_FIND), FindFragment::class.java, Bundle())
            addTab(newTabSpec(TAB_INDICATOR_MESSAGE).setIndicator(TAB_INDICATOR_MESSAGE), ConversationListFragment::class.java,Bundle())
            addTab(newTabSpec(TAB_INDICATOR_MORE).setIndicator(TAB_INDICATOR_MORE), MoreFragment::class.java, Bundle())
        }

        mNavigationView = findViewById(R.id.navigation)
        val menu = mNavigationView.menu
        val menuSize = menu.size()
        // Icons are set by menu position, not by item id, so reordering the menu in XML changes
        // which icon each item gets; any item past index 3 keeps its XML icon.
        for(index in 0 until menuSize) {
            when(index) {
                0->mNavigationView.menu.getItem(index).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_main_nav_moment_white_24dp, theme))
                1->mNavigationView.menu.getItem(index).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_main_nav_find_black_24dp, theme))
                2->mNavigationView.menu.getItem(index).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_main_nav_message_black_24dp, theme))
                3->mNavigationView.menu.getItem(index).setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_main_nav_more_black_24dp, theme))
            }
        }
        BottomNavigationViewHelper.disableShiftMode(mNavigationView)
        mNavigationView.setOnNavigationItemSelectedListener(object: BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // The ids do not match tab indexes one to one: navigation_home opens tab 1
                // (FindFragment) and navigation_moment opens tab 0; only these two hide an info
                // panel, so the message and more tabs leave the panel as it is.
                when (item.itemId) {
                    R.id.navigation_home -> {
                        mTabHost.currentTab = 1
                        updateTitle(R.string.main_nav_find)
                        hideHelpInfoWindow()
                    }
                    R.id.navigation_moment -> {
                        mTabHost.currentTab = 0
                        updateTitle(R.string.main_nav_moment)
                        hideUserInfoWindow()
                    }
                    R.id.navigation_message -> {
                        mTabHost.currentTab = 2
                        updateTitle(R.string.main_nav_message)
                    }
                    R.id.navigation_more -> {
                        mTabHost.currentTab = 3
                        updateTitle(R.string.main_nav_more)
                    }
                }
                // Makes the framework call onPrepareOptionsMenu again, so the toolbar actions
                // follow the newly selected navigation item.
                supportInvalidateOptionsMenu()
                return true
            }
        })

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        val header = LayoutInflater.from(this).inflate(R.layout.nav_header_home, navigationView, false)
        navigationView.addHeaderView(header)
        val headerView = navigationView.getHeaderView(0)
        ivAvatar = header.findViewById(R.id.ivUserAvatar)
        tvUserName = header.findViewById(R.id.tvUserName)
        tvUserDesc = header.findViewById(R.id.tvUserDesc)
        //点击头像查看个人信息
        headerView.setOnClickListener {
            if (UserInfoManager.login(this@MainActivity)) {
                //点击跳转到个人信息界面
                UINavUtils.gotoMyUserInfoActivity(this@MainActivity)
                drawer!!.closeDrawer(GravityCompat.START, false)
            }
        }
        // Both drawer buttons use this activity as listener, so they are handled in onClick.
        findViewById<Button>(R.id.btn_settings)!!.setOnClickListener(this)
        findViewById<Button>(R.id.btn_exit_app).setOnClickListener(this)

        mPresenter.fetchUserInfo()

        // Starts a Bugly upgrade check that is not manual and runs silently.
        Beta.checkUpgrade(false, true)
        // A push opened on a cold start arrives here through SplashActivity's launch intent.
        if (savedInstanceState == null) intent.extras?.let { PageRouter.route(this, it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d(TAG, "onNewIntent")
        // An exit intent finishes the activity and ends the process; the return keeps its extras
        // from also being routed.
        if (intent.getBooleanExtra(EXTRA_EXIT_APP, false)) {
            finish()
            System.exit(0)
            return
        }
        // Every other new intent is routed by its extras; one without any (the group-message
        // notification) routes nowhere.
        intent.extras?.let { PageRouter.route(this, it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map keeps its own state in this bundle, which onCreate later hands back to
        // mapView.onCreate in initMap.
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means list events are delivered only while
        // the screen is in the foreground.
        EventBus.getDefault().register(this)
        mapView!!.onResume()
        // The client was set to locate once, so every resume asks for a single fresh fix.
        mLocationClient!!.startLocation()
        val currentUserInfo = UserInfoManager.getInstance().userInfo
        // The drawer header is refreshed from the cached user on each resume; with no cached user
        // it keeps what it showed before.
        if (currentUserInfo != null) {
            Glide.with(this).load(currentUserInfo.avatar).into(ivAvatar)
            tvUserName.setText(currentUserInfo.name)
            tvUserDesc.setText(currentUserInfo.selfSign)
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        mapView!!.onPause()
        mLocationClient!!.stopLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView!!.onDestroy()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt from scratch each time; only the home and moment items get the add
        // action, and both add the same item id, so onOptionsItemSelected treats them alike.
        menu.clear()
        when (mNavigationView.selectedItemId) {
            R.id.navigation_home -> menu.add(0, R.id.action_add, 0, R.string.action_add).setIcon(R.mipmap.ic_action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            R.id.navigation_moment -> menu.add(0, R.id.action_add, 0, R.string.action_add).setIcon(R.mipmap.ic_action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_add) {
            if (UserInfoManager.login(this)) {
                UINavUtils.navToPostMoment(this)
            }
        }

        // Returns true for every item, including ids it does not handle.
        return true
    }

    override fun onBackPressed() {
        val drawer = drawer
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // With the drawer closed, back sends the task to the background instead of finishing,
            // so the activity and its map stay alive.
            moveTaskToBack(false)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The chosen page opens only after the drawer has fully closed, and each entry first needs
        // UserInfoManager.login to return true.
        closeDrawer(true, object : OnCloseDrawerListener {
            override fun onCloseDrawer() {
                when (item.itemId) {
                    R.id.nav_my_wallet -> {
                        if (UserInfoManager.login(this@MainActivity)) {
                            //点击跳转到我的钱包
                            UINavUtils.navToMyWalletActivity(this@MainActivity)
                        }
                    }
                    R.id.nav_my_order -> {
                        if (UserInfoManager.login(this@MainActivity)) {
                            //跳转到我的订单界面
                            UINavUtils.gotoMyOrdersActivity(this@MainActivity)
                        }
                    }
                    R.id.nav_my_comments -> {
                        if (UserInfoManager.login(this@MainActivity)) {
                            //跳转到我的评论界面
                            UINavUtils.navToMyCommentsActivity(this@MainActivity)
                        }
                    }
                    R.id.nav_my_publish -> {
                        if (UserInfoManager.login(this@MainActivity)) {
                            //跳转到我发布的求助界面
                            UINavUtils.gotoMyPostedHelpActivity(this@MainActivity)
                        }
                    }
                }
            }
        })
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Resetting the flag and asking for a new fix recenters the map and posts its position
            // again.
            R.id.btn_locate -> {
                mHasSetMapCamera = false
                mLocationClient?.startLocation()
            }
            R.id.btn_exit_app ->
                closeDrawer(true, object : OnCloseDrawerListener {
                    override fun onCloseDrawer() {
                        UINavUtils.exit(this@MainActivity)
                    }
                })
            R.id.btn_settings ->
                closeDrawer(true, object : OnCloseDrawerListener {
                    override fun onCloseDrawer() {
                        UINavUtils.navToSettingsActivity(this@MainActivity)
                    }
                })
            else -> super.onClick(v)
        }
    }


    /**
     * The map holds one list at a time: this clears every marker, help markers included, and swaps
     * Global's user list for the new one. With three users, Global then holds three entries and
     * three image loads each add a marker as its bitmap arrives, in load order rather than list
     * order. A null list leaves the map empty and Global unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserListEvent(event: UserListEvent) {
        mAMap.clear()
        if (event.userList != null) {
            Global.getUserInfoList().let {
                it.clear()
                it.addAll(event.userList!!)
                for (user in event.userList!!) {
                    addMarker(user)
                }
            }
        }
    }

    /**
     * Works like onUserListEvent, so a help list wipes any user markers and replaces Global's help
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHelpListEvent(event: HelpListEvent) {
        mAMap.clear()
        if (event.helpList != null) {
            Global.getHelpInfoList().let {
                it.clear()
                it.addAll(event.helpList!!)
                for (help in event.helpList!!) {
                    addMarker(help)
                }
            }
        }
    }


    /**
     * 初始化AMap对象
     */
    private fun initMap(bundle: Bundle?) {
        // mapView.onCreate has to run before mapView.map is read below.
        mapView.onCreate(bundle)
        // The guard keeps the one-time camera and UI setup from running again if initMap is called
        // while mAMap is already set.
        if (!::mAMap.isInitialized) {
            mAMap = mapView.map
            val currentPosition = UserInfoManager.getInstance().currentPosition
            // The camera first goes to the cached position and then zooms to DEFAULT_ZOOM_NUM
            // (12), so the map starts there before any fix arrives.
            var cameraUpdate = CameraUpdateFactory.changeLatLng(currentPosition)
            mAMap.moveCamera(cameraUpdate)

            cameraUpdate = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_NUM.toFloat())
            mAMap.moveCamera(cameraUpdate)

            //地图定位模式
            setupMyLocationStyle()
            mAMap.isMyLocationEnabled = true
            val settings = mAMap.uiSettings
            settings.setLogoPosition(2)
            settings.isMyLocationButtonEnabled = true
            settings.isZoomControlsEnabled = false
            settings.isMyLocationButtonEnabled = false
            settings.isZoomGesturesEnabled = true
            mAMap.clear()
            mAMap.setOnCameraChangeListener(this)
        }
        // Runs on every call, unlike the guarded block; making this activity the location source
        // and turning the location layer on is what leads the map to call activate.
        setUpMap()

        findViewById<CheckBox>(R.id.cbSwitch3d).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Checking animates the camera tilt from 0 to 60 over 350 ms, moving the camera on
                // each frame; unchecking runs 60 back to 0. Each run starts from its fixed end
                // value, not from the current tilt.
                if (isChecked) {
                    val valueAnimator = ValueAnimator.ofInt(0, 60)
                    valueAnimator.duration = 350
                    valueAnimator.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val tilt = animation.animatedValue as Int
                            val cameraUpdate = CameraUpdateFactory.changeTilt(tilt.toFloat())
                            mAMap.moveCamera(cameraUpdate)
                        }
                    })
                    valueAnimator.start()
                } else {
                    val valueAnimator = ValueAnimator.ofInt(60, 0)
                    valueAnimator.duration = 350
                    valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val tilt = animation.animatedValue as Int
                            val cameraUpdate = CameraUpdateFactory.changeTilt(tilt.toFloat())
                            mAMap.moveCamera(cameraUpdate)
                        }
                    })
                    valueAnimator.start()
                }
            }

        })
    }

    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {
        mAMap.setLocationSource(this) // 设置定位监听
        mAMap.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Sets the zoom to DEFAULT_ZOOM_NUM again, even when initMap has already done so.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_NUM.toFloat()))
    }

    private fun setupMyLocationStyle() {
        // The location dot uses a custom icon with no outline, and "#00000000" has alpha 0, so the
        // accuracy circle is filled with a transparent color.
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navi_map_gps_locked))//设置连续定位模式下的定位蓝点，只在连续定位模式下显示，单次定位模式下不显示
        myLocationStyle.strokeWidth(0f) // 设置定位蓝点的Style
        myLocationStyle.radiusFillColor(Color.parseColor("#00000000"))
        myLocationStyle.showMyLocation(true)
        myLocationStyle.myLocationType(5)
        mAMap.setMyLocationStyle(myLocationStyle) //设置定位蓝点的Style
    }

    /**
     * Waits 200 ms, then closes the start drawer and adds a one-shot listener that removes itself
     * in onDrawerClosed before it runs the callback. The callback is tied to onDrawerClosed, so it
     * runs when a close finishes after the listener is attached.
     */
    override fun closeDrawer(anim: Boolean, listener: OnCloseDrawerListener) {
        val drawer = drawer
        drawer.postDelayed({
            drawer.closeDrawer(GravityCompat.START, anim)
            drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {

                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                }

                override fun onDrawerOpened(drawerView: View) {

                }

                override fun onDrawerClosed(drawerView: View) {
                    drawer.removeDrawerListener(this)
                    listener.onCloseDrawer()
                }
            })
        }, 200)

    }

    /**
     * Fills the same header views that onResume fills from the cached user.
     */
    override fun updateUserInfoViews(userInfo: UserInfo) {
        Glide.with(this).load(userInfo.avatar).into(ivAvatar)
        tvUserName.setText(userInfo.name)
        tvUserDesc.setText(userInfo.selfSign)
    }


    /**
     * Reuses the panel's first child only if its id is user_info_window; otherwise the container
     * is emptied and the user layout inflated. If the help panel is showing, for example, its id
     * does not match, so it is removed. The click listener is set again on each call, so a tap
     * always opens the user shown last.
     */
    override fun showUserInfoWindow(userInfo: UserInfo) {
        var userInfoWindow: View? = infoContainer.getChildAt(0)
        if (userInfoWindow == null || userInfoWindow.id != R.id.user_info_window) {
            infoContainer.removeAllViews()
            userInfoWindow = LayoutInflater.from(context).inflate(R.layout.item_user_info, infoContainer, false)
            infoContainer.addView(userInfoWindow)
        }
        val ivAvatar = userInfoWindow!!.findViewById<ImageView>(R.id.avatar)
        val nickname = userInfoWindow.findViewById<TextView>(R.id.nickname)
        val desc = userInfoWindow.findViewById<TextView>(R.id.desc)
        Glide.with(ivAvatar.context).load(userInfo.avatar).into(ivAvatar)
        nickname.text = userInfo.name
        desc.text = userInfo.selfSign
        infoContainer.visibility = View.VISIBLE

        userInfoWindow.setOnClickListener {
            UINavUtils.gotoUserInfoActivity(this@MainActivity, userInfo.userId.toString(), userInfo)
        }
    }

    override fun hideUserInfoWindow() {
        // Hides the shared container whichever panel it holds, so it also hides a help panel.
        infoContainer.visibility = View.GONE
    }


    override fun showHelpInfoWindow(helpInfo: HelpInfo) {
        // Same reuse test as showUserInfoWindow, keyed on help_info_window; only the click target
        // is bound to helpInfo, and no text or image is filled in.
        var view: View? = infoContainer.getChildAt(0)
        if (view == null || view.id != R.id.help_info_window) {
            infoContainer.removeAllViews()
            view = LayoutInflater.from(context).inflate(R.layout.help_info_panel, infoContainer, false)
            infoContainer.addView(view)
        }
        infoContainer.visibility = View.VISIBLE
        view!!.setOnClickListener { UINavUtils.gotoHelpDetailsActivity(this@MainActivity, helpInfo.id) }

    }

    override fun hideHelpInfoWindow() {
        // Hides the same container as hideUserInfoWindow.
        infoContainer.visibility = View.GONE
    }

    /**
     * 实现激活定位的方法
     */
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        // The listener is replaced on every call, but a client is built only when none exists, so
        // repeated activations share one client until deactivate.
        this.mLocationListener = onLocationChangedListener
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(context)
            mLocationClient!!.setLocationListener(this)
            val locationOption = AMapLocationClientOption()
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // With once-location set, each startLocation gives a single fix; onResume and the
            // locate button call startLocation again to get another.
            locationOption.setOnceLocation(true)
            locationOption.isNeedAddress = true
            locationOption.interval = 2000L

            mLocationClient!!.setLocationOption(locationOption)
            mLocationClient!!.startLocation()

        }
    }


    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // Fixes are used only while the map has an active listener; errorCode 0 means success, and
        // any other code is only logged.
        if (mLocationListener != null && aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                mLocationListener!!.onLocationChanged(aMapLocation)
                mPresenter.updateUserPosition(aMapLocation)
                Log.d("onLocationChanged", "城市：" + aMapLocation.address + ", lat - " + aMapLocation.latitude + ", lng - " + aMapLocation.longitude)
                val latLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                if (!mHasSetMapCamera) {
                    mHasSetMapCamera = true
                    // 移动地图, zoom 有默认值 DEFAULT_ZOOM_NUM
                    val cameraUpdate = CameraUpdateFactory.newLatLng(latLng)
                    mAMap.moveCamera(cameraUpdate)
                    //将当前地图位置信息发送
                    EventBus.getDefault().post(latLng)
                }
                // The cached position is updated on every good fix, not only the first one.
                UserInfoManager.getInstance().setCurrentPosition(latLng)
            } else {
                val errText = "定位失败," + aMapLocation.errorCode + ": " + aMapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    override fun onCameraChange(cameraPosition: CameraPosition) {

    }


    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        // Every finished camera move stores the map centre and posts it as a LatLng, the same
        // event type as the first fix, so subscribers cannot tell the two apart.
        UserInfoManager.getInstance().setMapPosition(cameraPosition.target)
        //将当前地图位置信息发送
        EventBus.getDefault().post(cameraPosition.target)
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Stops and destroys the client, then nulls it, so a later activate builds a fresh client
        // with the same options.
        mLocationListener = null
        if (mLocationClient != null) {
            mLocationClient!!.stopLocation()
            mLocationClient!!.onDestroy()
        }
        mLocationClient = null
    }

    /**
     * Empty or null avatars fall back to the default image resource. Glide loads a bitmap with no
     * animation or transform, and only when it is ready is the marker built: the marker layout is
     * inflated, gets the bitmap, and becomes the icon through fromView. A user whose image never
     * loads gets no marker.
     */
    private fun addMarker(userInfo: UserInfo) {
        val imgUrl = userInfo.avatar
        val options = RequestOptions()
                .dontAnimate()
                .dontTransform()

        val glideRequest: RequestBuilder<Bitmap>?
        if (TextUtils.isEmpty(imgUrl)) {
            glideRequest = Glide.with(this).asBitmap().load(R.mipmap.ic_default_avatar)
        } else {
            glideRequest = Glide.with(this).asBitmap().load(imgUrl)
        }

        glideRequest.apply(options).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                val options = MarkerOptions()
                options.position(userInfo.locationLatLng)
                options.title("").snippet("")
                options.draggable(false)
                val markView = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_user_marker, mapView, false)
                val ivAvatar = markView.findViewById<ImageView>(R.id.avatar)
                ivAvatar.setImageBitmap(resource)
                options.icon(BitmapDescriptorFactory.fromView(markView))
                options.infoWindowEnable(false)
                val marker = mAMap.addMarker(options)
                // The user is stored on the marker so the click listener can read it back.
                marker.setObject(userInfo)
                // The map has one marker click listener, so each marker added sets it again and
                // the last one wins; it shows a panel only for UserInfo objects and consumes every
                // click.
                mAMap.setOnMarkerClickListener { marker -> // marker 对象被点击时回调的接口
                    // 返回 true 则表示接口已响应事件，否则返回false
                    val data = marker.getObject()
                    if (data is UserInfo) {
                        showUserInfoWindow(data)
                    }
                    true
                }

                LogUtils.d(TAG, "add User Marker")
            }
        })

    }

    private fun addMarker(helpInfo: HelpInfo) {
        // imgUrl holds either the default resource id or the avatar URL string, and Glide accepts
        // both as a load model.
        val imgUrl: Any = if (TextUtils.isEmpty(helpInfo.creatorAvatar)) R.mipmap.ic_default_avatar else helpInfo.creatorAvatar
        val options = RequestOptions()
                .dontAnimate()
                .dontTransform()

        Glide.with(this).asBitmap().apply(options).load(imgUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val options = MarkerOptions()
                options.position(helpInfo.latLng)
                options.title("").snippet("")
                options.draggable(false)
                val markView = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_user_marker, mapView, false)
                val ivAvatar = markView.findViewById<ImageView>(R.id.avatar)
                ivAvatar.setImageBitmap(resource)
                options.icon(BitmapDescriptorFactory.fromView(markView))
                options.infoWindowEnable(false)
                val marker = mAMap.addMarker(options)
                // Setting the map-wide listener here means that after a help list, taps open help
                // panels and other marker objects are ignored.
                marker.setObject(helpInfo)
                mAMap.setOnMarkerClickListener { marker -> // marker 对象被点击时回调的接口
                    // 返回 true 则表示接口已响应事件，否则返回false
                    val data = marker.getObject()
                    if (data is HelpInfo) {
                        showHelpInfoWindow(data)
                    }
                    true
                }

                Log.d("Test", "addMarker")
            }
        })
        Log.d("Test", "addMarker download image")


    }

    /**
     * Adds a marker with the default avatar and no attached object; its click listener only
     * consumes the click, and it replaces any earlier marker listener.
     */
    private fun addMarker(latlng: LatLng) {
        val options = MarkerOptions()
        options.position(latlng)
        options.title("").snippet("")
        options.draggable(false)
        val markView = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_user_marker, mapView, false)
        val ivAvatar = markView.findViewById<ImageView>(R.id.avatar)
        ivAvatar.setImageResource(R.mipmap.ic_default_avatar)
        options.icon(BitmapDescriptorFactory.fromView(markView))
        options.infoWindowEnable(false)
        mAMap.addMarker(options)
        mAMap.setOnMarkerClickListener { true }
    }

    /**
     * Both title overloads do nothing when there is no support action bar.
     */
    fun updateTitle(title: String) {
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(title)
        }
    }

    fun updateTitle(@StringRes titleRes: Int) {
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(titleRes)
        }
    }

    /**
     * Callback that closeDrawer runs once the drawer has finished closing.
     */
    interface OnCloseDrawerListener {
        fun onCloseDrawer()
    }

    companion object {
        private val TAG = MainActivity::class.java.name
        /**
         * Zoom level used for the starting camera in initMap and again in setUpMap.
         */
        val DEFAULT_ZOOM_NUM = 12
        /**
         * Extra key that onNewIntent checks to end the app.
         */
        val EXTRA_EXIT_APP = "exitApp"

        /**
         * These labels serve as both the tag and the visible indicator of each tab in the tab
         * host.
         */
        private val TAB_INDICATOR_MORE = "更多"
        private val TAB_INDICATOR_MESSAGE = "消息"
        private val TAB_INDICATOR_FIND = "发现"
        private val TAB_INDICATOR_HELP = "瞬间"
    }


}
