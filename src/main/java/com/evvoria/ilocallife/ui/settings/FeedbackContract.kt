/*
 * Defines the feedback screen's contract. The view exposes progress dialog control, recycle bin
 * feedback for image dragging and closing the screen. The presenter takes picked image Uris,
 * uploaded file results, or the raw type, text and Uris.
 */
package com.evvoria.ilocallife.ui.settings

import android.net.Uri

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView
import com.evvoria.ilocallife.http.fileservice.UploadFileResult

class FeedbackContract {
    interface View : BaseView {
        fun showProgressDialog()

        fun dismissProgressDialog()

        fun setProgressMessage(msg: String)

        fun showRecycleBinView(type: Int)

        fun showRecycleBinAnimation(type: Int)

        fun navBack()
    }

    interface Presenter : BasePresenter<View> {
        fun uploadImages(images: List<Uri>)

        fun postFeedback(images: List<UploadFileResult>)

        fun postFeedback(type: Byte,
                         content: String,
                         images: List<Uri>)
    }
}
