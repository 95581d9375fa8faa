/*
 * Loads the news feed for the current user and pushes it to the view, hiding the loading indicator
 * after an error or a non-null response.
 */
package com.evvoria.ilocallife.ui.home

import com.evvoria.ilocallife.api.AppNewsService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.MyAppNews
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.ToastUtils

class MorePresenter : BasePresenterImpl<MoreContract.View>(), MoreContract.Presenter {

    override fun fetchAppNews(isPullDown: Boolean) {
        // The request sends the user id with 1 and 20; submitRequest receives this presenter
        // together with an observer built on the view's context.
        submitRequest(RetrofitClient.service(AppNewsService::class.java).fetchAppNews(UserInfoManager.getUserId(), 1, 20), this, object: ApiResponseObserver<MyAppNews>(view?.context) {
            override fun onComplete() {
            }

            // Every view call goes through ?. so a detached view turns these calls into no-ops.
            override fun onError(e: ResponseException) {
                ToastUtils.showMessageShort(e.message)
                view?.hideContentLoadingView()
            }

            // A null body leaves the loading view shown. The banner is applied before the list, so
            // the banner offset is already in place when the news rows are rebound.
            override fun onResponse(data: MyAppNews?) {
                if (data != null) {
                    view?.hideContentLoadingView()
                    view?.updateBanner(data.banner)
                    view?.updateAppNews(data.list)
                }
            }
        })
    }
}
