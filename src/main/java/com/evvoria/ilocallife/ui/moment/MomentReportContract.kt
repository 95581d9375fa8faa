/*
 * Pairs the report screen's view and presenter: the view asks for a report to be sent, and the
 * presenter tells the view to leave.
 */
package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MomentReportContract {
    interface Presenter :BasePresenter<View>{

        fun reportMoment(momId:String, type:Int, content:String)
    }

    interface View:BaseView{
        fun navBack()
    }
}
