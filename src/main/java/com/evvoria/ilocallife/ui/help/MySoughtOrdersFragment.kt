/*
 * Shows a list of help orders the user has sought, filtered by an integer order type. newInstance
 * puts the type into the fragment arguments, and onCreate reads it back from there or from saved
 * state. onActivityCreated builds the adapter and asks the presenter for the first load. The
 * presenter's results arrive through updateOrderListView, which either replaces or extends the
 * adapter's data. Tapping a row opens that order through UINavUtils.
 */
package com.evvoria.ilocallife.ui.help

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.bean.HelpOrder
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.common.widget.CircleImageView
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.NumberUtils
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_my_orders.*

class MySoughtOrdersFragment : MVPBaseFragment<MySoughtOrdersContract.View, MySoughtOrdersPresenter>(), MySoughtOrdersContract.View {

    /**
     * 数据list
     */
    private var mOrderAdapter: HelpOrderAdapter? = null
    /**
     * 订单类型
     */
    private var mOrderType = 0

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.fragment_my_orders)
    }


    override fun createPresenter(): MySoughtOrdersPresenter {
        return MySoughtOrdersPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the type comes from the arguments set by newInstance, and the !!
        // throws if those arguments are absent. After recreation it comes from the bundle written
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            mOrderType = arguments!!.getInt(ARG_ORDER_TYPE)
        } else {
            mOrderType = savedInstanceState.getInt(ARG_ORDER_TYPE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the type under the same key that onCreate reads, so it survives recreation.
        outState.putInt(ARG_ORDER_TYPE, mOrderType)
        super.onSaveInstanceState(outState)
    }

    // Needs the content view to exist, because rcvDataList is looked up in the inflated
    // fragment_my_orders layout; for that reason it is called from onActivityCreated.
    protected fun initViews() {
        mOrderAdapter = HelpOrderAdapter()
        mOrderAdapter!!.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener(rcvDataList) {
            override fun onItemClick(v: View, position: Int) {
                // NO_POSITION is skipped so that a click on a row with no adapter position does
                // not reach getItem.
                if (position != RecyclerView.NO_POSITION) {
                    val helpOrder = mOrderAdapter!!.getItem(position)!!
                    UINavUtils.navToHelpOrderActivity(activity, helpOrder)
                }
            }
        })
        rcvDataList.adapter = mOrderAdapter
        // Spacing comes from a transparent divider 10dp high, and setHeaderDividersEnabled adds it
        // above the first row as well.
        val decoration = DividerItemDecoration(activity!!, 1, R.color.transparent)
        decoration.setHeight(resources.getDimensionPixelSize(R.dimen.dp_10))
        decoration.setHeaderDividersEnabled(true)
        rcvDataList.addItemDecoration(decoration)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // Passes true, so updateOrderListView clears the adapter before adding the first results.
        mPresenter.fetchMySoughtOrders(mOrderType, true)
    }

    override fun updateOrderListView(list: List<HelpOrder>, isPullDown: Boolean) {
        // A pull-down replaces the contents. Otherwise the rows are appended: a page of 10
        // arriving after 20 rows gives 30.
        if (isPullDown) {
            mOrderAdapter!!.clear()
        }
        mOrderAdapter!!.addCollection(list)
        mOrderAdapter!!.notifyDataSetChanged()
    }

    internal class HelpOrderAdapter : RecyclerBaseAdapter<HelpOrder>() {
        override fun onBindViewHolder(oholder: RecyclerView.ViewHolder, position: Int) {
            val holder = oholder as HelpOrderViewHolder
            // The shared click listener is set again on every bind because row views are recycled
            // between positions.
            holder.itemView.setOnClickListener(mOnItemClickListener)
            val model = getItem(position)
            val help = model.helpInfo

            Glide.with(holder.itemView).load(model.orderUserAvatar).into(holder.avatar)
            holder.userName.text = model.orderUserName
            var action = ""
            // Status codes 0 to 4 each select their own string; any other code leaves the status
            // text empty.
            when (model.orderStatus) {
                0 ->
                    action = holder.itemView.resources.getString(R.string.my_help_order_status0)
                1 ->
                    action = holder.itemView.resources.getString(R.string.my_help_order_status1)
                2 ->
                    action = holder.itemView.resources.getString(R.string.my_help_order_status2)
                3 ->
                    action = holder.itemView.resources.getString(R.string.my_help_order_status3)
                4 ->
                    action = holder.itemView.resources.getString(R.string.my_help_order_status4)
                else -> {
                }
            }
            holder.status.text = action
            holder.title.text = help.title
            // The reward value is shown through NumberUtils.formatYuanMoney, not as the raw
            // number.
            holder.reward.text = NumberUtils.formatYuanMoney(help.reward)
        }

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return HelpOrderViewHolder(itemView)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_my_help_order_sought
        }
    }

    internal class HelpOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar: CircleImageView = itemView.findViewById(R.id.avatar)
        val userName: TextView = itemView.findViewById(R.id.userName)
        val status: TextView = itemView.findViewById(R.id.status)
        val helpImage: ImageView = itemView.findViewById(R.id.helpImage)
        val title: TextView = itemView.findViewById(R.id.title)
        val reward: TextView = itemView.findViewById(R.id.reward)
        val datetime: TextView = itemView.findViewById(R.id.datetime)
    }

    companion object {

        /**
         * The same key is used for both the arguments bundle and the saved-instance bundle.
         */
        val ARG_ORDER_TYPE = "orderType"

        /**
         * Use this factory so that onCreate finds ARG_ORDER_TYPE in the arguments on first
         * creation.
         */
        fun newInstance(orderType: Int): MySoughtOrdersFragment {
            val args = Bundle()
            val fragment = MySoughtOrdersFragment()
            args.putInt(ARG_ORDER_TYPE, orderType)
            fragment.arguments = args
            return fragment
        }
    }

}
