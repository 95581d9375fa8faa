/*
 * Loads one user's profile through UserService and passes it to the attached view. The response
 * reaches updateUserInfoViews only when the data is non-null and a view is still attached. An
 * expired login signs the user out, while errors and completion do nothing, so a failed load
 * leaves whatever the view last showed.
 */
package com.evvoria.ilocallife.ui.user

import com.evvoria.ilocallife.api.UserService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest

class UserInfoPresenter : BasePresenterImpl<UserInfoContract.View>(), UserInfoContract.Presenter {

    override fun fetchUserInfo(userId: String) {
        submitRequest(
            RetrofitClient.service(UserService::class.java)
                .userInfo(userId),
            this,
            object : ApiResponseObserver<UserInfo>(view?.context) {
                override fun onResponse(data: UserInfo?) {
                    // A null body leaves the screen unchanged rather than clearing it.
                    if (data != null) {
                        view?.updateUserInfoViews(data)
                    }
                }

                // 登录失效。
                override fun onLoginExpired() {
                    // Clears the signed-in state so later isMine checks on the screen return
                    // false.
                    UserInfoManager.logout()
                }

                override fun onComplete() {
                }

                override fun onError(e: ResponseException) {
                }
            },
        )
    }
}
