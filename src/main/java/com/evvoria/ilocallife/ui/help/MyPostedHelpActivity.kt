/*
 * The same orders screen, with orderType set to the help the user posted, plus a menu action that
 * opens the help request form. Other menu items, including up, fall through to MyOrdersActivity.
 */
package com.evvoria.ilocallife.ui.help

import android.view.Menu
import android.view.MenuItem
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.ui.UINavUtils

/**
 * 我发布的求助：别人对我的求助下的订单；"+" 发布新的求助
 */
class MyPostedHelpActivity : MyOrdersActivity() {

    companion object {
        /** HelpService.fetchHelpOrders: the orders on help the user posted. */
        const val ORDER_TYPE_POSTED = 1
    }

    /**
     * Replaces the parent's value before onCreate passes it to the fragment.
     */
    override val orderType = ORDER_TYPE_POSTED

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_my_posted_help, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_make_help) {
            UINavUtils.gotoMakeHelpInfoActivity(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
