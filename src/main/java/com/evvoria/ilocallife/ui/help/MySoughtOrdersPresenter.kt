/*
 * Loads the current user's help orders of a given type and hands them to the view.
 * fetchMySoughtOrders requests them from HelpService through submitRequest, tied to this
 * presenter. A null body becomes an empty list, and isPullDown is passed through unchanged for the
 * view to use.
 */
package com.evvoria.ilocallife.ui.help

import com.evvoria.ilocallife.api.HelpService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.HelpOrder
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest
import com.evvoria.ilocallife.util.ToastUtils

class MySoughtOrdersPresenter : BasePresenterImpl<MySoughtOrdersContract.View>(), MySoughtOrdersContract.Presenter {

    override fun fetchMySoughtOrders(orderType: Int, isPullDown: Boolean) {
        RetrofitClient.service(HelpService::class.java)
                .fetchHelpOrders(UserInfoManager.getUserId(), orderType)
                .submitRequest(this, object : ApiResponseObserver<List<HelpOrder>>(view?.context) {
                    override fun onResponse(data: List<HelpOrder>?) {
                        // view is nullable and may be gone when the response arrives; in that case
                        // the result is dropped.
                        view?.updateOrderListView(data ?: emptyList(), isPullDown)
                    }

                    override fun onError(e: ResponseException) {
                        // An error only shows a toast; the list is left as it was.
                        ToastUtils.showMessageShort(e.message)
                    }

                    // Completion needs no work, because results are handled in onResponse.
                    override fun onComplete() {
                    }
                })
    }
}
