/*
 * Declares the MVP contract for phone login. The view switches between the form and a progress
 * state, hides the keyboard before running a callback, and opens the SMS-code screen, while the
 * presenter asks for an SMS code for a phone number.
 */
package com.evvoria.ilocallife.ui.login

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class LoginContract {

    interface View : BaseView {
        /**
         * 显示进度条
         */
        fun showProgress()

        /**
         * 隐藏进度条
         */
        fun hideProgress()

        /**
         * 隐藏键盘
         */
        fun hideKeyBoard(listener: OnHideKeyboardListener, delayMills: Long)

        /**
         * 跳转短信验证码
         */
        fun navToSmsCode()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Called with a non-empty phone number. LoginFragment checks for empty input first.
         */
        fun loginSmsCode(phone: String)
    }

    /**
     * 键盘隐藏监听器
     *
     */
    interface OnHideKeyboardListener {
        /**
         * 键盘隐藏回调即隐藏键盘后的操作
         *
         */
        fun onHideKeyboard()
    }
}
