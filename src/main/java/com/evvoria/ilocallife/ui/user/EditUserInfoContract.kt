/*
 * Contract between the profile edit screen and its presenter. The view shows an avatar URL and
 * closes itself, and the presenter uploads an image and saves the fields.
 */
package com.evvoria.ilocallife.ui.user

import android.net.Uri

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class EditUserInfoContract {
    interface View : BaseView {
        fun updateAvatar(imageUrl: String?)

        fun navBack()
    }

    interface Presenter : BasePresenter<EditUserInfoContract.View> {
        fun saveUserInfo(url: String?, nickname: String?, selfSign: String?, gender: Byte)

        fun uploadFile(fileUri: Uri)
    }
}
