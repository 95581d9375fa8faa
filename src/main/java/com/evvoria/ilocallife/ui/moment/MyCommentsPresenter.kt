/*
 * Loads the signed-in user's comments from MomentService, PAGE_SIZE at a time, and passes each
 * page to the view. A pull-down restarts from cursor 0; any other call continues from the
 * commentId of the last comment received.
 */
package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.api.MomentService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.moment.MomentComment
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.ToastUtils

/**
 * Pages through the signed-in user's comments, using the last commentId received as the cursor.
 */
class MyCommentsPresenter : BasePresenterImpl<MyCommentsContract.View>(), MyCommentsContract.Presenter {

    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * 0 asks for the first page.
     */
    private var mLastCommentId = 0L

    override fun fetchComments(isPullDown: Boolean) {
        if (isPullDown) {
            mLastCommentId = 0L
        }
        RetrofitClient.service(MomentService::class.java)
                .fetchUserComments(UserInfoManager.getUserId(), mLastCommentId, PAGE_SIZE)
                .submitRequest(this, object : ApiResponseObserver<List<MomentComment>>(view?.context) {
                    override fun onResponse(data: List<MomentComment>?) {
                        val comments = data ?: emptyList()
                        // An empty page leaves the cursor as it was. For example, a page of 20
                        // moves the cursor to the 20th commentId and reports more data, while a
                        // page of 7 reports no more.
                        comments.lastOrNull()?.let { mLastCommentId = it.commentId }
                        view?.hideContentLoadingView()
                        // A short page is the last one.
                        view?.updateCommentListView(comments, isPullDown, comments.size < PAGE_SIZE)
                    }

                    override fun onError(e: ResponseException) {
                        ToastUtils.showMessageShort(e.message)
                        view?.hideContentLoadingView()
                        // Ends the running load, so the next scroll asks again.
                        view?.updateCommentListView(emptyList(), false, false)
                    }

                    override fun onComplete() {
                    }
                })
    }
}
