/*
 * Defines the moments screen contract: the presenter pages moments by pull-down refresh or scroll
 * load and fetches nearby helps by coordinates; the view updates the list, ends the refresh or
 * load indicators and redraws help markers.
 */
package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MomentsContract {

    interface Presenter:BasePresenter<View>{
        fun fetchMoments(isPullDown:Boolean)
        fun searchNearbyHelps(lat: Double, lng: Double)
    }

    interface View : BaseView{
        fun updateMomentsListView(moments: List<Moment>?, isPullDown:Boolean)
        fun completeRefresh()
        fun completeScrollLoad(isNoMore:Boolean)
        fun refreshHelpMarkers(list: List<HelpInfo>)
    }
}
