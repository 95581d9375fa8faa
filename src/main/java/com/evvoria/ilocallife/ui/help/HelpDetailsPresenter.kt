/*
 * Loads one help entry for the detail screen. fetchHelpInfo asks the help service for it under the
 * current user's id. The result goes back to the attached view, and in every outcome the view is
 * told to hide its content loading view.
 */
package com.evvoria.ilocallife.ui.help

import com.evvoria.ilocallife.api.HelpService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.ToastUtils

class HelpDetailsPresenter: BasePresenterImpl<HelpDetailsContract.View>(), HelpDetailsContract.Presenter {
    override fun fetchHelpInfo(helpId: Long) {
        RetrofitClient.service(HelpService::class.java)
                .fetchHelpInfo(UserInfoManager.getUserId(), helpId)
                .submitRequest(this, object: ApiResponseObserver<HelpInfo>(view?.context) {
                    override fun onResponse(data: HelpInfo?) {
                        // A null payload skips the update, but the loading view is still hidden
                        // below, so the screen does not stay stuck in its loading state.
                        data?.let {
                            view?.updateHelpViews(data)
                        }
                        view?.hideContentLoadingView()
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: ResponseException) {
                        // Errors show up only as a toast, and the view is not updated, so it keeps
                        // whatever it showed before.
                        ToastUtils.showMessageShort(e.message)
                        view?.hideContentLoadingView()
                    }

                })
    }
}
