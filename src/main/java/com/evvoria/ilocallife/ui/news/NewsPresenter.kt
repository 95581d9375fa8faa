/*
 * Fetches the news list from the news service with fixed arguments and hands the result directly
 * to the view, which replaces its list with it. The view's context is read when the request is
 * built. On error or completion nothing is done, so the list keeps whatever it showed before.
 */
package com.evvoria.ilocallife.ui.news

import com.evvoria.ilocallife.api.NewsService
import com.evvoria.ilocallife.bean.news.News
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest

class NewsPresenter : BasePresenterImpl<NewsContract.View>(), NewsContract.Presenter {

    override fun fetchNews(isPullDown: Boolean) {
        RetrofitClient.service(NewsService::class.java).fetchNews(40, 20)
                .submitRequest(this, object : ApiResponseObserver<List<News>>(view?.context) {
                    override fun onResponse(data: List<News>?) {
                        view?.updateNewsListView(data)
                    }

                    override fun onError(e: ResponseException) {
                    }

                    override fun onComplete() {
                    }
                })
    }
}
