/*
 * Backs the moment detail screen by loading one moment, paging through its comments, posting
 * comments and replies, setting or clearing a praise and deleting the moment, with each result
 * pushed to the attached view. attachView must run first, since it creates the shared
 * momentService used by the reply, praise and delete calls. Comment paging keeps a cursor in
 * mPageIndex that a pull-down resets and each non-empty page advances. Calls that change data show
 * the loading dialog after submitting and dismiss it in their callbacks.
 */
package com.evvoria.ilocallife.ui.moment

import android.text.TextUtils
import com.evvoria.ilocallife.api.MomentService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.memo.PageMemoHelper
import com.evvoria.ilocallife.bean.moment.MomentComment
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.api.ApiResponse
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.ToastUtils

/**
 *  朋友圈动态详情
 */
class MomentDetailPresenter : BasePresenterImpl<MomentDetailContract.View>(), MomentDetailContract.Presenter {
    /**
     * Reading it before attachView throws, as it is lateinit.
     */
    private lateinit var momentService: MomentService

    override fun attachView(view: MomentDetailContract.View?) {
        super.attachView(view)
        momentService = RetrofitClient.service(MomentService::class.java)
        mPageMemoHelper = PageMemoHelper()
    }

    companion object {
        /**
         * Comments requested per page; also the threshold isNoMore compares against.
         */
        const val PAGE_SIZE = 3
    }

    /**
     * Cursor sent as the page index: 0 for the first page, then the commentId of the last comment
     * received.
     */
    private var mPageIndex: Long = 0
    private var mPageMemoHelper: PageMemoHelper? = null

    override fun isNoMore(comments: List<MomentComment>): Boolean {
        // A short page means the end. With PAGE_SIZE 3, a page of 2 returns true, while a full
        // page of 3 returns false even if nothing follows, so one more fetch returning an empty
        // page is needed to learn the end.
        return comments.size < PAGE_SIZE
    }

    override fun fetchMoment(dynId: String) {
        val userId = UserInfoManager.getUserId()
        // Builds its own service instance rather than using momentService, so this call does not
        // depend on attachView having run.
        val observable = RetrofitClient.service(MomentService::class.java)
                .fetchMomentDetail(userId, dynId)
        observable.submitRequest(this, object : ApiResponseObserver<Moment>(view?.context) {
            override fun onResponse(data: Moment?) {
                // A null body leaves the content loading view showing.
                data?.let {
                    view?.updateMomentViews(it)
                    view?.hideContentLoadingView()
                }
            }

            override fun onError(e: ResponseException) {
                // Codes 2001 and 2002 show the message and leave the screen. Any other error shows
                // the message and stops the loading view.
                when (e.code) {
                    2001 -> {
                        ToastUtils.showMessageShort(e.message)
                        view?.navBack()
                    }
                    2002 -> {
                        ToastUtils.showMessageShort(e.message)
                        view?.navBack()
                    }
                    else -> {
                        ToastUtils.showMessageShort(e.message)
                        view?.hideContentLoadingView()
                    }
                }
            }

            override fun onComplete() {
            }
        })
    }

    override fun fetchComments(dynId: String, isPullDown: Boolean) {
        val userId = UserInfoManager.getUserId()
        // A pull-down starts again from the first page.
        if (isPullDown) {
            mPageIndex = 0
        }
        RetrofitClient.service(MomentService::class.java)
                .fetchMomentComments(userId, dynId, mPageIndex, PAGE_SIZE)
                .submitRequest(this, object : ApiResponseObserver<List<MomentComment>>(view?.context) {
                    override fun onResponse(data: List<MomentComment>?) {
                        data?.let {
                            // The no-more flag comes from this page's size, before the cursor
                            // moves.
                            view?.updateCommentListView(it, isPullDown, isNoMore(it))
                            if (it.isNotEmpty()) {
                                // If the page's last comment has commentId 57, the next fetch
                                // sends 57 as the page index; an empty page leaves the cursor
                                // unchanged.
                                mPageIndex = it.last().commentId
                            }
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: ResponseException) {
                        ToastUtils.showMessageShort(e.message)
                        // Ends the refresh with no-more false, so paging stays open for a retry.
                        view?.completeRefreshComment(isPullDown, false)
                    }
                })
    }

    /**
     *  评论动态
     */
    override fun commentMoment(dynId: String, dynUserId: String, comment: String) {
        // Null comment and comment-user ids make replyComment take the plain comment path.
        replyComment(dynId, dynUserId, null, null, comment)
    }

    /**
     *  回复评论
     */
    override fun replyComment(dynId: String, dynUserId: String, commentId: String?, commentUserId: String?, reply: String) {
        val userId = UserInfoManager.getUserId()
        // Replying to a comment needs both ids. TextUtils.isEmpty treats null and "" alike, so
        // commentId "12" with a null commentUserId still posts a plain comment on the moment.
        val observable = if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(commentUserId)) {
            momentService.comment(userId, dynId, dynUserId, commentUserId, commentId, reply)
        } else {
            momentService.comment(userId, dynId, dynUserId, reply)
        }
        observable.submitRequest(this, object : ApiResponseObserver<MomentComment>(view?.context) {
            override fun onResponse(data: MomentComment?) {
                // The input is reset and the success toast shown even when the body is null; only
                // adding the comment view needs data.
                view?.dismissLoadingDialog()
                data?.let {
                    view?.addCommentView(it)
                }
                view?.resetCommentViews()
                ToastUtils.showMessageShort("评论成功")
            }

            override fun onError(e: ResponseException) {
                view?.dismissLoadingDialog()
                ToastUtils.showMessageShort("评论失败")
            }

            override fun onComplete() {
            }
        })
        view?.showLoadingDialog()
    }

    /**
     *  点赞
     *
     *  @param dynId        动态Id
     *  @param dynUserId    动态发布者的id
     */
    override fun praiseMoment(dynId: String, dynUserId: String, praise: Boolean) {
        // Action code sent to the server: 1 to praise, 2 to withdraw the praise.
        val type = if (praise) 1 else 2
        val observable = momentService.praise(UserInfoManager.getUserId(), dynId, dynUserId, type)
        observable.submitRequest(this, object : ApiResponseObserver<String>(view?.context) {
            override fun onResponse(data: String?) {
            }

            // The raw response is checked here instead of in the empty onResponse: only code 1
            // toasts the server's message and updates the praise count.
            override fun onNext(response: ApiResponse<String>) {
                super.onNext(response)
                view?.dismissLoadingDialog()
                if (response.code == 1) {
                    ToastUtils.showResponse(response)
                    view?.updatePraiseCountViews(praise)
                }
            }

            override fun onComplete() {
            }

            override fun onError(e: ResponseException) {
                view?.dismissLoadingDialog()
                ToastUtils.showMessageShort("点赞失败")
            }
        })
        view?.showLoadingDialog()
    }

    override fun deleteMoment(dynId: String) {
        momentService.delete(UserInfoManager.getUserId(), dynId)
                .submitRequest(this, object : ApiResponseObserver<String>(view?.context) {
                    override fun onResponse(data: String?) {
                        view?.navBack()
                        view?.dismissLoadingDialog()
                        ToastUtils.showMessageShort("删除成功")
                    }

                    override fun onError(e: ResponseException) {
                        view?.dismissLoadingDialog()
                        ToastUtils.showMessageShort(e.message)
                    }

                    override fun onComplete() {
                    }
                })
        // Shown after the request is submitted; onResponse or onError dismisses it.
        view?.showLoadingDialog()
    }
}
