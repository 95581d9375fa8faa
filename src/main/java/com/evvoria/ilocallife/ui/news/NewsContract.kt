/*
 * Pairs the news screen's view, which replaces its list with a given one, with a presenter that
 * starts a news fetch.
 */
package com.evvoria.ilocallife.ui.news

import com.evvoria.ilocallife.bean.news.News
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class NewsContract {
    interface View : BaseView {
        fun updateNewsListView(list: List<News>?)
    }

    interface Presenter : BasePresenter<View> {
        fun fetchNews(isPullDown: Boolean)
    }
}
