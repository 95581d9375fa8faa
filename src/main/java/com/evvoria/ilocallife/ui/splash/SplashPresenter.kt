/*
 * Drives the splash screen. loadLibs runs LoadLibraryTask on an IO thread and passes each progress
 * value to the view on the main thread, keeping its Disposable so detachView can cancel it. next
 * routes the user. With a login present, it signs in to the IM service with the stored IM id and
 * signature, and this presenter is the callback. onSuccess then leads home and onError leads to
 * the login screen. Without a login it goes straight home.
 */
package com.evvoria.ilocallife.ui.splash

import com.evvoria.ilocallife.app.AppConfig
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.model.LoadLibraryTask
import com.evvoria.ilocallife.ui.im.TimLoginHelper
import com.tencent.imsdk.TIMCallBack

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashPresenter : BasePresenterImpl<SplashContract.View>(), SplashContract.Presenter, TIMCallBack {
    /**
     * Set in onSubscribe of loadLibs, and null until a load has started.
     */
    private var disposable: Disposable? = null

    override fun detachView() {
        super.detachView()
        // A library load still running when the screen goes is cancelled.
        disposable?.dispose()
    }

    /**
     * 去下一页页面
     */
    override fun next() {
        if (UserInfoManager.isLogin()) {
            // The presenter itself is the TIMCallBack, so the outcome arrives in onSuccess or
            // onError below.
            TimLoginHelper.getInstance().login(UserInfoManager.getInstance().imId, UserInfoManager.getInstance().imSign, this)
        } else {
            view?.navToHome()
        }
    }

    /**
     * 初始化用户token
     */
    override fun initUserToken() {
        val userToken = AppConfig.getString(view?.context, "userToken", "")
        // An empty string is the default when nothing is stored, and it leaves the current token
        // untouched.
        if (userToken.isNotEmpty()) {
            UserInfoManager.getInstance().setToken(userToken)
        }
    }

    /**
     * 加载jni libs
     */
    override fun loadLibs() {
        LoadLibraryTask().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(progress: Int) {
                        view?.updateLoadingProgress(progress)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * The helper handles the failure first, then the user is sent to the login screen.
     */
    override fun onError(code: Int, desc: String) {
        TimLoginHelper.getInstance().onError(code, desc)
        view?.navToLogin()
    }

    override fun onSuccess() {
        TimLoginHelper.getInstance().onSuccess()
        view?.navToHome()
    }

}
