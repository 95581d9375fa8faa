/*
 * Declares the presenter and view pair for the moment detail screen. The presenter takes a moment
 * id, plus the poster's id where the server needs it. It loads the moment and pages of its
 * comments, posts comments and replies, praises the moment and deletes it. Each result comes back
 * through the View calls, such as updateCommentListView with the page's pull-down and no-more
 * flags.
 */
package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.bean.moment.MomentComment
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MomentDetailContract {
    interface Presenter : BasePresenter<View> {
        fun fetchMoment(dynId: String)
        fun fetchComments(dynId: String, isPullDown: Boolean)
        fun isNoMore(comments: List<MomentComment>): Boolean
        /**
         * commentId and commentUserId are nullable; in the presenter, passing either as null or
         * empty turns the reply into a plain comment on the moment.
         */
        fun replyComment(dynId: String,
                         dynUserId: String,
                         commentId: String?,
                         commentUserId: String?,
                         reply: String)

        fun commentMoment(dynId: String, dynUserId: String, comment: String)

        /**
         *  点赞
         *
         *  @param dynId        动态Id
         *  @param dynUserId    动态发布者的id
         */
        fun praiseMoment(dynId: String, dynUserId: String, praise: Boolean)

        fun deleteMoment(dynId: String)
    }

    interface View : BaseView {
        fun updatePraiseViews(praise: Boolean)
        fun navBack()
        fun updateMomentViews(moment: Moment)
        fun updatePraiseCountViews(praise: Boolean)
        fun updateCommentListView(comments: List<MomentComment>, isPullDown: Boolean, isNoMore: Boolean)
        fun addCommentView(comment: MomentComment)
        fun resetCommentViews()
        fun completeRefreshComment(isPullDown: Boolean, isNoMore: Boolean)
    }
}
