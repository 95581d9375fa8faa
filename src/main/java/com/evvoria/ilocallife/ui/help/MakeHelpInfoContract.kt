/*
 * Defines the view and presenter of the publish-help screen. The presenter takes the same fields
 * in two publishHelpInfo forms: one with images as a single string, one with image Uris. locate()
 * reports a position back through updateLocationViews.
 */
package com.evvoria.ilocallife.ui.help

import android.net.Uri

import com.amap.api.location.AMapLocation
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MakeHelpInfoContract {

    interface View: BaseView {
        fun updateLocationViews(aMapLocation: AMapLocation)
        /**
         * 导航到结果界面
         */
        fun navToResultActivity()
    }

    interface Presenter: BasePresenter<View> {
        fun publishHelpInfo(title: String,
                            content: String,
                            helpTag: String,
                            lat: Double,
                            lng: Double,
                            location: String,
                            reward: Long,
                            images: String,
                            limitTime: Long)

        /**
         * Takes the same fields as the string form, but images are local Uris, so callers can pass
         * picked images before they have been uploaded.
         */
        fun publishHelpInfo(title: String,
                            content: String,
                            helpTag: String,
                            lat: Double,
                            lng: Double,
                            location: String,
                            reward: Long,
                            images: List<Uri?>,
                            limitTime: Long)

        fun locate()
    }

}
