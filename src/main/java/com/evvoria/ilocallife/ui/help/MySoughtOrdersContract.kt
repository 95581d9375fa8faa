/*
 * Pairs a view that shows a list of HelpOrder items with a presenter that fetches the user's
 * orders by type, passing isPullDown through to the view.
 */
package com.evvoria.ilocallife.ui.help

import com.evvoria.ilocallife.bean.HelpOrder
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class MySoughtOrdersContract {
    interface View: BaseView {
        fun updateOrderListView(list: List<HelpOrder>, isPullDown: Boolean)
    }

    interface Presenter: BasePresenter<View> {
        fun fetchMySoughtOrders(orderType: Int, isPullDown: Boolean)
    }
}
