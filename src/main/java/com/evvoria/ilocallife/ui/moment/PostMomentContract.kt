package com.evvoria.ilocallife.ui.moment

import android.net.Uri
import com.amap.api.services.core.PoiItem
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView
import com.evvoria.ilocallife.http.fileservice.UploadFileResult

class PostMomentContract {

    interface View : BaseView {
        fun showProgressDialog()

        fun dismissProgressDialog()

        fun navBack()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Uploads the images, then posts the text with their results and the place, if one was picked.
         */
        fun postMoment(content: String, images: List<Uri>, position: PoiItem?)

        fun postMoment(images: List<UploadFileResult>)

        fun uploadImages(images: List<Uri>)
    }
}
