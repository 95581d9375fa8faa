/*
 * Shows a payment confirmation screen whose list of order goods is shown through a nested adapter.
 * The overrides give the generic base activity its layout and presenter, and onCreate attaches the
 * adapter once the base class has run.
 */
package com.evvoria.ilocallife.ui.wallet

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import kotlinx.android.synthetic.main.activity_confirm_payment.*

class ConfirmPaymentActivity: MVPActionBarActivity<ConfirmPaymentContract.View,ConfirmPaymentPresenter>(), ConfirmPaymentContract.View {
    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_confirm_payment)
    }

    override fun createPresenter(): ConfirmPaymentPresenter {
        return ConfirmPaymentPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached after super.onCreate so the layout from createContentView is in place when
        // rcvOrderGoods is looked up.
        rcvOrderGoods.adapter = GoodsAmountAdapter()
    }
    // Adapter over String items. Every view type uses the same row layout, and each row gets a
    // GoodsAmountHolder.
    class GoodsAmountAdapter: RecyclerBaseAdapter<String>(){
        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return GoodsAmountHolder(itemView)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_order_goods_amount
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        }

        /**
         * Keeps the key and value text views of one row, so binding does not repeat findViewById.
         */
        class GoodsAmountHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            val key: TextView = itemView.findViewById(R.id.key)
            val value:TextView = itemView.findViewById(R.id.value)
        }
    }
}
