/*
 * Declares the about screen's view and presenter types, adding no members.
 */
package com.evvoria.ilocallife.ui.settings

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class AboutContract {
    interface View : BaseView

    interface Presenter : BasePresenter<View>
}
