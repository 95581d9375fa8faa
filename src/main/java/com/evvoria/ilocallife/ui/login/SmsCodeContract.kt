/*
 * Declares the MVP contract for the SMS-code step: the view can show an auto-fill tip or close its
 * screen, and the presenter logs in with a phone number and code.
 */
package com.evvoria.ilocallife.ui.login

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class SmsCodeContract {

    interface View : BaseView {
        /**
         * 显示短信验证自动填写信息
         */
        fun showAutoFillTipsView()

        /**
         * 关闭短信验证页面
         */
        fun closeActivity()
    }

    interface Presenter : BasePresenter<View> {
        fun login(phone: String, smsCode: String)
    }
}
