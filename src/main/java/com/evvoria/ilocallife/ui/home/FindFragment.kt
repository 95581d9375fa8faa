/*
 * Shows nearby users in a list that can be hidden, and passes the same users on for the map
 * through EventBus. While resumed, the fragment is registered on the default bus. It searches from
 * the stored map position and searches again on each LatLng event. The presenter answers through
 * refreshUserMarkers, which reposts the users as a UserListEvent, and through refreshUserListView,
 * which replaces the contents of the list the adapter reads. initViews runs in onActivityCreated
 * and creates that lateinit list and adapter, so it must come before any presenter callback.
 */
package com.evvoria.ilocallife.ui.home

import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.bean.UserListEvent
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.image.LoadImageUtils
import com.evvoria.ilocallife.widget.recyclerview.ItemClickListener
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_find.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 找人页面
 *
 */
class FindFragment : MVPBaseFragment<FindContract.View, FindPresenter>(), FindContract.View {

    /**
     * Host callback used by onButtonPressed; while it is null, presses are dropped.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * The adapter holds this same list by reference, so refreshUserListView changes it in place
     * instead of calling setDataSet again.
     */
    private lateinit var mUserInfoList: MutableList<UserInfo>
    private lateinit var mUserListAdapter: UserListAdapter
    override fun createContentView(parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_find, parent, false)
    }

    override fun createPresenter(): FindPresenter {
        return FindPresenter()
    }

    override fun onResume() {
        super.onResume()
        // The matching unregister in onPause keeps this balanced, since EventBus rejects
        // registering a subscriber that is already registered.
        EventBus.getDefault().register(this)
        // A search starts here only if the fragment is attached and a map position has been
        // stored; otherwise the list keeps its contents until a LatLng event arrives.
        activity?.also {
            val userInfoManager = UserInfoManager.getInstance()
            val location = userInfoManager.mapPosition
            if (null != location) {
                mPresenter.searchNearbyUsers(location.latitude, location.longitude)
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {

        contentViewHelper.rootView.setBackgroundResource(R.color.transparent)

        mUserInfoList = mutableListOf()
        mUserListAdapter = UserListAdapter().also {
            it.setDataSet(mUserInfoList)
        }
        rcvDataList.adapter = mUserListAdapter

        rcvDataList.addOnItemTouchListener(
                ItemClickListener(rcvDataList, object : ItemClickListener.OnItemClickListener {
                    override fun onItemLongClick(parent: View, position: Int) {

                    }

                    // Opens the tapped user's profile, passing the id as a string along with the
                    // object; exceptions from the lookup or the navigation are printed, not
                    // propagated.
                    override fun onItemClick(parent: View, position: Int) {
                        try {
                            val userInfo = mUserListAdapter.getItem(position)
                            // getItem returns null only when the adapter has no data set; an
                            // out-of-range position throws instead and lands in the catch.
                            if (userInfo == null) {
                                return
                            }

                            UINavUtils.gotoUserInfoActivity(activity, userInfo.userId.toString(), userInfo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }))

        // context!! relies on the fragment being attached, which holds while onActivityCreated
        // runs.
        val decoration = DividerItemDecoration(context!!, 1, R.color.divider_line_color)
        decoration.height = context!!.resources.getDimensionPixelSize(R.dimen.user_list_divider_height)
        decoration.setHeaderDividersEnabled(true)
        rcvDataList.addItemDecoration(decoration)

        // Only the list's visibility changes; refreshes keep filling it while it is hidden.
        cbSwitchShow.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    showDataList()
                } else {
                    hideDataList()
                }
            }
        })
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    private fun hideDataList() {
        rcvDataList.visibility = View.GONE
    }

    private fun showDataList() {
        rcvDataList.visibility = View.VISIBLE
    }

    /**
     * Callback for passing interaction events of this fragment to its host.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Clear-then-add keeps the list instance the adapter reads, and notifyDataSetChanged rebinds
     * every row; an empty result leaves the list empty.
     */
    override fun refreshUserListView(list: List<UserInfo>) {
        mUserInfoList.clear()
        mUserInfoList.addAll(list)
        mUserListAdapter.notifyDataSetChanged()
    }

    /**
     * Subscribers of UserListEvent on the default bus receive these users; this fragment
     * subscribes only to LatLng, so it does not handle the event itself.
     */
    override fun refreshUserMarkers(list: List<UserInfo>) {
        val event = UserListEvent(list)
        EventBus.getDefault().post(event)
    }

    /**
     * Called on the main thread for each LatLng posted between onResume and onPause, and each one
     * starts a new search at that point.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangePosition(latlng: LatLng) {
        mPresenter.searchNearbyUsers(latlng.latitude, latlng.longitude)
    }

    fun showPeopleOnMap(list: List<UserInfo>) {

    }

    companion object {

        const val EXTRA_STORAGE = "EXTRA_STORAGE"
        const val EXTRA_DATA_LIST = "EXTRA_DATA_LIST"
        const val EXTRA_STATUS = "EXTRA_STATUS"

        /**
         * Creates a new instance of this fragment with an empty arguments bundle.
         *
         * @return A new instance of fragment FindFragment.
         */
        fun newInstance(): FindFragment {
            val fragment = FindFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reads whatever list setDataSet was given without copying it, so callers change the contents
     * through that list and then notify.
     */
    class UserListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Null until setDataSet; while null, the count is zero and getItem returns null.
         */
        private var mDataSet: List<UserInfo>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_info_flat, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val userInfo = getItem(position)
            userInfo?.also {
                Glide.with(holder.itemView.context).load(it.avatar).into(holder.avatar)
                holder.nickname.text = it.name
                holder.desc.text = it.selfSign
                LoadImageUtils.loadAvatar(holder.itemView.context, holder.avatar, it.avatar)
            }

        }

        fun getItem(position: Int): UserInfo? {
            // Indexes the list directly, so a position outside 0 until size throws
            // IndexOutOfBoundsException.
            return mDataSet?.let { it[position] }
        }

        override fun getItemCount(): Int {
            // For example, 0 before setDataSet, and 3 once the shared list holds three users.
            return mDataSet?.let { it.size } ?: 0
        }

        fun setDataSet(dataSet: List<UserInfo>) {
            this.mDataSet = dataSet
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var avatar: ImageView = view.findViewById(R.id.avatar)
            var nickname: TextView = view.findViewById(R.id.nickname)
            var gender: ImageView = view.findViewById(R.id.gender)
            var liveLastTime: TextView = view.findViewById(R.id.liveLastTime)
            var desc: TextView = view.findViewById(R.id.desc)
        }
    }
}
