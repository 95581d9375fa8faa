/*
 * Sends a moment report for the current user through the moment service and manages the view's
 * loading dialog around it; the view is reached with safe calls, so callbacks arriving after it
 * detaches do nothing.
 */
package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.api.ApiResponse
import com.evvoria.ilocallife.api.MomentService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.ToastUtils

class MomentReportPresenter : BasePresenterImpl<MomentReportContract.View>(), MomentReportContract.Presenter {
    override fun reportMoment(momId:String, type:Int, content:String) {
        RetrofitClient
                .service(MomentService::class.java)
                .report(UserInfoManager.getUserId(), momId, type, content)
                .submitRequest(this, object : ApiResponseObserver<String>(this@MomentReportPresenter.view?.context) {
                    override fun onNext(response: ApiResponse<String>) {
                        super.onNext(response)
                        // Toasts the server's message for each response delivered to onNext.
                        ToastUtils.showMessageShort(response.msg)
                    }
                    // Success dismisses the dialog and closes the screen via navBack; an error
                    // only dismisses it and leaves the form open for another try.
                    override fun onResponse(data: String?) {
                        view?.dismissLoadingDialog()
                        view?.navBack()
                    }

                    override fun onError(e: ResponseException) {
                        view?.dismissLoadingDialog()
                    }

                    override fun onComplete() {
                        view?.dismissLoadingDialog()
                    }

                })
        // Shown after the request is submitted; onResponse, onError and onComplete each dismiss
        // it.
        view?.showLoadingDialog()
    }
}
