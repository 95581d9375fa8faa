package com.evvoria.ilocallife.ui.im.conversationlist

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

/**
 * The IM conversations of the signed-in user, newest first.
 */
class ConversationListContract {

    interface View : BaseView {
        fun showConversations(conversations: List<ConversationItem>)
    }

    interface Presenter : BasePresenter<View> {
        fun loadConversations()
    }
}
