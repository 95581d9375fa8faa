/*
 * Pairs a view that renders a single HelpInfo with a presenter that loads it by its numeric id.
 */
package com.evvoria.ilocallife.ui.help

import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class HelpDetailsContract {

    interface View: BaseView {
        fun updateHelpViews(helpInfo: HelpInfo)
    }

    interface Presenter: BasePresenter<View> {
        fun fetchHelpInfo(helpId: Long)
    }

}
