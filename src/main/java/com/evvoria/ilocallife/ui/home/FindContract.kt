/*
 * Pairs a nearby-user search by latitude and longitude with a view that receives the found users
 * twice, once as a list and once as map markers.
 */
package com.evvoria.ilocallife.ui.home

import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class FindContract {

    interface View : BaseView {
        fun refreshUserListView(list: List<UserInfo>)

        fun refreshUserMarkers(list: List<UserInfo>)
    }

    interface Presenter : BasePresenter<View> {
        fun searchNearbyUsers(lat: Double, lng: Double)
    }

}
