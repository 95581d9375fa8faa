package com.evvoria.ilocallife.ui.login

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.base.ActionBarActivity

/**
 * Hosts LoginFragment in R.id.content_container, where LoginFragment then adds SmsCodeFragment.
 */
class LoginActivity : ActionBarActivity() {

    override fun createContentView(parent: ViewGroup?): View = inflateContentView(R.layout.activity_login)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content_container, LoginFragment.newInstance())
                .commit()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The fragments ask through this activity (RuntimePermissionHelper), so the answer goes on
        // to them; each helper keeps only its own request code.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
