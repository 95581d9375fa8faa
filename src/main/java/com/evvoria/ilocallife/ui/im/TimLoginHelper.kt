package com.evvoria.ilocallife.ui.im

import android.util.Log

import com.evvoria.ilocallife.bean.ImUserInfo
import com.evvoria.ilocallife.im.event.MessageEvent
import com.evvoria.ilocallife.util.PushUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager

/**
 * IM登录. Callers hear the result in their own TIMCallBack and report it back through onSuccess or
 * onError.
 */
class TimLoginHelper private constructor() {

    companion object {
        private const val TAG = "TimLoginHelper"
        private val instance = TimLoginHelper()

        @JvmStatic
        fun getInstance(): TimLoginHelper {
            return instance
        }
    }

    /**
     * 登录IM, with the IM id and the signature the server issued for it.
     */
    fun login(identifier: String, userSig: String, callBack: TIMCallBack) {
        TIMManager.getInstance().login(identifier, userSig, callBack)
    }

    /**
     * 登录成功: the IM id is signed in on this device; new messages reach the chat screens, and the
     * notification bar while the app is in the background.
     */
    fun onSuccess() {
        ImUserInfo.getInstance().id = TIMManager.getInstance().loginUser
        Log.i(TAG, "IM login: " + ImUserInfo.getInstance().id)
        MessageEvent.getInstance()
        PushUtil.init()
    }

    fun onError(code: Int, desc: String) {
        ImUserInfo.getInstance().id = null
        Log.e(TAG, "IM login failed: $code $desc")
    }
}
