/*
 * Loads moments for the signed-in user in pages of 20, and nearby help requests for the map. A
 * PageMemoHelper, which setPageMemoHelper must supply before fetchMoments runs, tracks the paging
 * position; it is updated for each request and restored when that request fails. Pull-down results
 * end the refresh indicator, while scroll loads are handed to the view with isPullDown false.
 */
package com.evvoria.ilocallife.ui.moment

import com.evvoria.ilocallife.api.HelpService
import com.evvoria.ilocallife.api.MomentService
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.memo.PageMemoHelper
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.http.ApiResponseObserver
import com.evvoria.ilocallife.http.exception.ResponseException
import com.evvoria.ilocallife.http.retrofit.RetrofitClient
import com.evvoria.ilocallife.http.retrofit.submitRequest

class MomentsPresenter : BasePresenterImpl<MomentsContract.View>(), MomentsContract.Presenter {
    private lateinit var mPageMemoHelper: PageMemoHelper

    fun setPageMemoHelper(helper:PageMemoHelper){
        mPageMemoHelper = helper
    }

    override fun fetchMoments(isPullDown: Boolean) {
        // Falls back to 0 when no user info is held, so the request still goes out.
        val userId = UserInfoManager.getInstance().userInfo?.userId ?: 0L

        // The helper's position after updateRefreshStatus is sent with 20 as the page size.
        val observable = RetrofitClient.service(MomentService::class.java)
                .fetchMoments(userId, mPageMemoHelper.updateRefreshStatus(isPullDown).position, 20)

        observable.submitRequest(this, object : ApiResponseObserver<List<Moment>>(this@MomentsPresenter.view?.context) {
            override fun onResponse(data: List<Moment>?) {
                // Only a pull-down ends the refresh and hides the content loading view; both kinds
                // pass the data, possibly null, to the view with the flag.
                if(isPullDown){
                    view?.completeRefresh()
                    view?.hideContentLoadingView()
                }
                view?.updateMomentsListView(data, isPullDown)
            }

            override fun onError(e: ResponseException) {
                // The failed page is asked for again next time.
                mPageMemoHelper.restore()
                // Both indicators are ended because the failed call may have been either kind;
                // false reports that more items may still load.
                view?.completeRefresh()
                view?.completeScrollLoad(false)
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * The open help requests near the map centre, posted for the map while the view is attached.
     */
    override fun searchNearbyHelps(lat: Double, lng: Double) {
        RetrofitClient.service(HelpService::class.java).nearbyHelps(lat, lng)
                .submitRequest(this, object : ApiResponseObserver<List<HelpInfo>>(view?.context) {
                    override fun onResponse(data: List<HelpInfo>?) {
                        // A null list is ignored, and errors leave the markers as they are.
                        data?.also { view?.refreshHelpMarkers(it) }
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: ResponseException) {
                    }
                })
    }
}
