/*
 * Fetches one user's moments page by page and hands them to the view. A PageMemoHelper tracks the
 * paging position: updateRefreshStatus takes the pull-down flag and yields the position sent with
 * the request. The helper is created in attachView, so fetchMoments must follow attachView, or the
 * lateinit read throws. completeRefresh runs on both success and error, so the refresh indicator
 * stops either way.
 */
package com.evvoria.ilocallife.ui.user

import com.evvoria.ilocallife.api.MomentService
import com.evvoria.ilocallife.bean.memo.PageMemoHelper
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest

class UserMomentsPresenter : BasePresenterImpl<UserMomentsContract.View>(),
    UserMomentsContract.Presenter {
    /**
     * Recreated on every attach, so paging restarts when a view reattaches.
     */
    private lateinit var mPageMemoHelper: PageMemoHelper

    override fun attachView(view: UserMomentsContract.View?) {
        super.attachView(view)
        mPageMemoHelper = PageMemoHelper()
    }

    override fun fetchMoments(userId: String, isPullDown: Boolean) {
        // userId.toLong() throws NumberFormatException for a non-numeric ID before any request is
        // made.
        submitRequest(
            RetrofitClient.service(MomentService::class.java)
                .fetchUserMoments(
                    userId.toLong(),
                    mPageMemoHelper.updateRefreshStatus(isPullDown).position,
                    500
                ),
            this,
            object : ApiResponseObserver<List<Moment>>(view?.context) {
                override fun onResponse(data: List<Moment>?) {
                    // isPullDown is passed back so the view can tell a refresh from a later page.
                    view?.updateMomentsListView(data, isPullDown)
                    view?.completeRefresh()
                }

                override fun onError(e: ResponseException) {
                    view?.completeRefresh()
                }

                override fun onComplete() {
                }
            }
        )
    }
}
