/*
 * Defines the moments-list exchange: the presenter fetches a user's moments, with a flag for
 * pull-down refreshes. The view gets the possibly null list together with that flag and is told
 * when refreshing ends.
 */
package com.evvoria.ilocallife.ui.user

import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class UserMomentsContract {
    interface View : BaseView {
        fun updateMomentsListView(moments: List<Moment>?, isPullDown: Boolean)
        fun completeRefresh()
    }

    interface Presenter : BasePresenter<UserMomentsContract.View> {
        fun fetchMoments(userId: String, isPullDown: Boolean)
    }
}
