/*
 * Loads the logged-in user's profile and reports the device location to the user service; when
 * nobody is logged in, neither method does anything. A fetched profile is saved in UserInfoManager
 * before the view is updated, and an expired login logs the user out. A location upload sends
 * latitude, longitude, area code and place name, and its response is ignored.
 */
package com.evvoria.ilocallife.ui.home

import com.amap.api.location.AMapLocation
import com.evvoria.ilocallife.api.UserService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest

class MainPresenter : BasePresenterImpl<MainContract.View>(), MainContract.Presenter {

    /**
     * Assigned in attachView, so calling fetchUserInfo or updateUserPosition before a view is
     * attached throws on this lateinit access.
     */
    private lateinit var userService: UserService

    override fun attachView(view: MainContract.View?) {
        super.attachView(view)
        userService = RetrofitClient.service(UserService::class.java)
    }

    override fun fetchUserInfo() {
        if (UserInfoManager.isLogin()) {
            userService.userInfo(UserInfoManager.getUserId())
                    .submitRequest(this, object : ApiResponseObserver<UserInfo>(view?.context) {

                        override fun onResponse(data: UserInfo?) {
                            data?.also {
                                // Saving first means anything that reads UserInfoManager during
                                // the view update already sees the new profile.
                                UserInfoManager.getInstance().setUserInfo(it)
                                view?.updateUserInfoViews(it)
                            }
                        }

                        override fun onLoginExpired() {
                            UserInfoManager.logout()
                        }

                        override fun onComplete() {
                        }

                        override fun onError(e: ResponseException) {
                        }
                    })
        }
    }

    override fun updateUserPosition(aMapLocation: AMapLocation) {
        if (UserInfoManager.isLogin()) {
            userService.setUserLocation(
                    UserInfoManager.getUserId(),
                    aMapLocation.latitude,
                    aMapLocation.longitude,
                    aMapLocation.adCode,
                    aMapLocation.poiName)
                    .submitRequest(this, object : ApiResponseObserver<String>(view?.context) {

                        override fun onResponse(data: String?) {
                        }

                        override fun onComplete() {
                        }

                        override fun onError(e: ResponseException) {
                        }
                    })
        }
    }
}
