/*
 * Signs a user in with a phone number and a texted code, then signs the same user into the
 * instant-messaging service. login submits the request through an ApiResponseObserver. A reply
 * carrying a UserInfo is stored and synced, and its imId and imSign are passed on to
 * loginInstantMessage. The loading dialog shown by login stays up across both logins, and the
 * screen closes only after the messaging login succeeds.
 */
package com.evvoria.ilocallife.ui.login

import com.evvoria.ilocallife.api.UserService
import com.evvoria.ilocallife.app.App
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.ui.im.TimLoginHelper
import com.evvoria.ilocallife.util.ToastUtils
import com.tencent.imsdk.TIMCallBack

/**
 *  验证码登录
 */
class SmsCodePresenter : BasePresenterImpl<SmsCodeContract.View>(), SmsCodeContract.Presenter {
    override fun login(phone: String, smsCode: String) {
        // Without an attached view there is no context for the observer, so nothing is sent and no
        // dialog appears.
        val context = view?.context ?: return
        val service = RetrofitClient.service(UserService::class.java)
        // A missing push registration id is sent as an empty string rather than null.
        val mPushRegId = App.getApplication().pushRegId.orEmpty()
        service.loginSmsCode(phone, smsCode, mPushRegId)
                .submitRequest(this, object : ApiResponseObserver<UserInfo>(context) {
                    // Set only when a reply carries user info; onComplete reads it to decide
                    // whether the dialog is left for the messaging login to dismiss.
                    private var signedIn = false

                    override fun onResponse(info: UserInfo?) {
                        info?.let {
                            signedIn = true
                            UserInfoManager.updateUserInfo(it)
                            UserInfoManager.sync()
                            loginInstantMessage(it.imId, it.imSign)
                        }
                    }

                    override fun onComplete() {
                        // A reply that signed nobody in, such as a message for a wrong code, has
                        // no instant-messaging login to wait for.
                        if (!signedIn) view?.dismissLoadingDialog()
                    }

                    override fun onError(e: ResponseException) {
                        ToastUtils.showMessageShort(e.message)
                        view?.dismissLoadingDialog()
                    }
                })
        // The loading dialog is dismissed on a request error, on a reply that signed nobody in or
        // when the instant-messaging login finishes.
        view?.showLoadingDialog()
    }

    /**
     *  登录即时通信服务器
     */
    fun loginInstantMessage(userName: String, sign: String) {
        // Both outcomes are reported to the helper and close the dialog, but only success closes
        // the activity, so a failed messaging login leaves the user on this screen.
        TimLoginHelper.getInstance().login(userName, sign, object : TIMCallBack {
            override fun onSuccess() {
                TimLoginHelper.getInstance().onSuccess()
                view?.dismissLoadingDialog()
                view?.closeActivity()
            }

            override fun onError(code: Int, desc: String) {
                TimLoginHelper.getInstance().onError(code, desc)
                view?.dismissLoadingDialog()
            }
        })
    }
}
