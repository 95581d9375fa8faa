/*
 * Confirmation screen shown after a help request is posted. Its done button and the action bar's
 * up button both close it; up goes through onBackPressed, so it acts like the system back key.
 */
package com.evvoria.ilocallife.ui.help

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.base.ActionBarActivity
import kotlinx.android.synthetic.main.activity_make_help_info_result.*

/**
 * 求助发布成功
 */
class MakeHelpInfoResultActivity : ActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done only closes this screen; nothing else is sent or saved.
        btnDone.setOnClickListener { finish() }
    }

    override fun createContentView(parent: ViewGroup?): View {
        return inflateContentView(R.layout.activity_make_help_info_result)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
