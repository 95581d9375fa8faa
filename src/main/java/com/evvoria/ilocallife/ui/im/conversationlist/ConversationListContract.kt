package com.evvoria.ilocallife.ui.im.conversationlist

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

/**
 * View and Presenter add nothing beyond the base MVP types.
 */
class ConversationListContract {

    interface View : BaseView {

    }

    interface Presenter : BasePresenter<View> {

    }
}
