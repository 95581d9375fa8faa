/*
 * Startup screen contract: the presenter loads libraries, initialises the token and advances
 * startup with next(), while the view shows progress, reports login state and navigates.
 */
package com.evvoria.ilocallife.ui.splash

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

/**
 * 启动界面协议
 */

class SplashContract {

    interface Presenter : BasePresenter<SplashContract.View> {

        fun loadLibs()

        fun initUserToken()

        fun next()
    }

    interface View : BaseView {

        fun updateLoadingProgress(progress: Int)

        fun navToHome()

        fun navToLogin()

        fun isUserLogin(): Boolean

    }

}
