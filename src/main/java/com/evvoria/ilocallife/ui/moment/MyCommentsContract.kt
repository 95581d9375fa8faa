package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.bean.moment.MomentComment
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MyCommentsContract {

    interface View : BaseView {
        /**
         * A pull-down replaces the list, any other load appends to it.
         */
        fun updateCommentListView(comments: List<MomentComment>, isPullDown: Boolean, isNoMore: Boolean)
    }

    interface Presenter : BasePresenter<View> {
        fun fetchComments(isPullDown: Boolean)
    }
}
