/*
 * Hosts one MySoughtOrdersFragment that lists orders of the type given by orderType. Subclasses
 * override orderType to reuse this screen for another list, as MyPostedHelpActivity does. Up in
 * the action bar acts like back.
 */
package com.evvoria.ilocallife.ui.help

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.base.ActionBarActivity

/**
 * 我的订单：我帮助别人的订单
 */
open class MyOrdersActivity : ActionBarActivity() {

    companion object {
        /** HelpService.fetchHelpOrders: the orders the user helps with. */
        const val ORDER_TYPE_HELPING = 0
    }

    /**
     * Read in onCreate, after the subclass has been constructed, so an overriding value is already
     * set.
     */
    protected open val orderType = ORDER_TYPE_HELPING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            // The fragment receives orderType when it is created; after recreation the existing
            // fragment is kept.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, MySoughtOrdersFragment.newInstance(orderType))
                    .commit()
        }
    }

    override fun createContentView(parent: ViewGroup?): View {
        return inflateContentView(R.layout.activity_help_orders)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
