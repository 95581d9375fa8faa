/*
 * Declares a news screen: the presenter fetches app news with a pull-down flag, and the view gets
 * banner items and news items separately.
 */
package com.evvoria.ilocallife.ui.home

import com.evvoria.ilocallife.bean.AppNews
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MoreContract {

    interface View : BaseView {

        fun updateBanner(banner: List<AppNews>)
        fun updateAppNews(news: List<AppNews>)
    }

    interface Presenter : BasePresenter<View> {
        fun fetchAppNews(isPullDown: Boolean)
    }
}
