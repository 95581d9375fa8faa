/*
 * Pairs the profile screen's view, which redraws from a UserInfo, with a presenter that loads a
 * user by ID.
 */
package com.evvoria.ilocallife.ui.user

import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class UserInfoContract {
    interface View : BaseView {
        fun updateUserInfoViews(userInfo: UserInfo)
    }

    interface Presenter : BasePresenter<View> {
        fun fetchUserInfo(userId: String)
    }
}
