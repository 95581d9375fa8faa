/*
 * Asks the user service to send an SMS code to a phone number and moves the login view to the
 * SMS-code screen on success. The request goes through submitRequest, with this presenter and an
 * ApiResponseObserver that reports back to the view. Every view call uses view?., so nothing
 * reaches a detached view.
 */
package com.evvoria.ilocallife.ui.login

import com.evvoria.ilocallife.api.UserService
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.ui.login.LoginContract.Presenter
import com.evvoria.ilocallife.ui.login.LoginContract.View

class LoginPresenter : BasePresenterImpl<View>(), Presenter {

    override fun loginSmsCode(phone: String) {
        // The request is submitted before showProgress runs. onResponse, onError and onComplete
        // (after a message reply too) all restore the form.
        RetrofitClient.service(UserService::class.java)
            .registerSmsCode(phone)
            .submitRequest(
                this,
                object : ApiResponseObserver<String>(view?.context) {
                    override fun onResponse(data: String?) {
                        view?.hideProgress()
                        // The form is made visible again before navigating, so it is in its normal
                        // state when Back returns to it.
                        view?.navToSmsCode()
                    }

                    override fun onError(e: ResponseException) {
                        view?.hideProgress()
                    }

                    override fun onComplete() {
                        view?.hideProgress()
                    }
                })
        view?.showProgress()
    }
}
