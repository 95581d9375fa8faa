/*
 * Observer for API calls that turns each ApiResponse into one outcome. The body goes to
 * onResponse, a user message is shown as a toast, and failures end in the abstract
 * onError(ResponseException). onNext throws for token-expired and unrecognised codes and catches
 * the exception itself, so those codes, stream errors and exceptions raised inside onResponse all
 * pass through onError(Throwable), which sorts them. The context is held weakly so a pending
 * request does not keep it alive, and it is used only for the network check.
 */
package com.evvoria.ilocallife.http

import android.content.Context
import com.evvoria.ilocallife.api.ApiResponse
import com.evvoria.ilocallife.app.App
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.exception.TokenExpiredException
import com.evvoria.ilocallife.http.retrofit.RxApiManager
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.ToastUtils
import io.reactivex.observers.DisposableObserver
import java.lang.ref.WeakReference

abstract class ApiResponseObserver<T>(context: Context?) : DisposableObserver<ApiResponse<T>>() {

    private val mContextRef: WeakReference<Context?>

    init {
        mContextRef = WeakReference(context)
    }

    private fun getContext(): Context? {
        return mContextRef.get()
    }

    override fun onNext(response: ApiResponse<T>) {
        try {
            when (response.code) {
                // token expired
                4 -> {
                    throw TokenExpiredException(response.code, response.msg)
                }
                // success
                1 -> {
                    onResponse(response.body)
                }
                // message for the user
                2 -> {
                    ToastUtils.showMessageShort(response.msg)
                }
                else -> {
                    throw ResponseException(response.code, response.msg)
                }
            }

        } catch (e: Exception) {
            onError(e)
        }

    }

    override fun onError(e: Throwable) {
        // When the network is unavailable, every error, including an expired token, is reported as
        // NETWORK_ERROR instead of its actual cause.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            when (e) {
                is TokenExpiredException -> {
                    onLoginExpired()
                }
                is ResponseException -> {
                    // Here e is smart-cast to ResponseException, so this calls the abstract
                    // overload rather than recursing into this method.
                    onError(e)
                }
                else -> {
                    val ex = ExceptionHandler.handleException(e)
                    onError(ex)
                }
            }
        } else {
            // Uses the same code and message that ExceptionHandler gives a ConnectException.
            onError(ResponseException(ExceptionHandler.ERROR.NETWORK_ERROR, "无网络，请连接网络"))
        }
    }

    /**
     * 登录过期，清除token信息后，回到登录页
     */
    open fun onLoginExpired() {
        // Clears the user's stored data and cancels the requests tracked by RxApiManager before
        // opening the login screen from the application context, which does not depend on the
        // weakly held context.
        UserInfoManager.logout()
        RxApiManager.get().cancelAll()
        UINavUtils.navToLoginActivity(App.getInstance())
    }

    abstract fun onError(e: ResponseException)

    abstract fun onResponse(data: T?)
}
