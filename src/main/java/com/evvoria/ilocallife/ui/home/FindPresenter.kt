/*
 * Runs the find screen's nearby-user search through the user service, sending the logged-in user
 * id with the coordinates. Non-null data goes to the view first as markers, then as the list. Null
 * data, errors and completion change nothing on the view, so the screen keeps its previous
 * results.
 */
package com.evvoria.ilocallife.ui.home

import com.evvoria.ilocallife.api.UserService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest

class FindPresenter : BasePresenterImpl<FindContract.View>(), FindContract.Presenter {

    /**
     * Created once, when the presenter is constructed, so searches can run as soon as the
     * presenter exists.
     */
    private val userService = RetrofitClient.service(UserService::class.java)

    override fun searchNearbyUsers(lat: Double, lng: Double) {
        userService.nearbyUsers(UserInfoManager.getUserId(), lat, lng)
                .submitRequest(this, object : ApiResponseObserver<List<UserInfo>>(view?.context) {

                    override fun onResponse(data: List<UserInfo>?) {
                        data?.also {
                            view?.refreshUserMarkers(it)
                            view?.refreshUserListView(it)
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: ResponseException) {
                    }
                })
    }
}
