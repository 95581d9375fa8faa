/*
 * Declares the main screen's presenter, which loads the current user's profile and uploads device
 * positions, and its view, which shows the profile, closes the drawer with a callback and shows or
 * hides windows for a user or a help entry.
 */
package com.evvoria.ilocallife.ui.home

import com.amap.api.location.AMapLocation
import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MainContract {

    interface View : BaseView {
        fun updateUserInfoViews(userInfo: UserInfo)
        fun closeDrawer(anim: Boolean, listener: MainActivity.OnCloseDrawerListener)
        fun showUserInfoWindow(userInfo: UserInfo)
        fun hideUserInfoWindow()
        fun showHelpInfoWindow(helpInfo: HelpInfo)
        fun hideHelpInfoWindow()
    }

    interface Presenter : BasePresenter<View> {
        fun fetchUserInfo()
        fun updateUserPosition(aMapLocation: AMapLocation)
    }
}
