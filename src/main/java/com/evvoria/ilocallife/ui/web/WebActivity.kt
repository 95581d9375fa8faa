/*
 * Hosts a web page in a WebView and takes the page address from the launching intent or, after
 * recreation, from saved state. onCreate sets the view up for HTML5 and lets the presenter install
 * page, chrome and download callbacks before loading the address. Those callbacks come back
 * through the WebContract.View methods here, which drive the progress bar, the title and the
 * hand-off to a browser. The address is the only state kept across recreation, and the WebView is
 * torn down in onDestroy.
 */
package com.evvoria.ilocallife.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.util.WebViewUtils
import kotlinx.android.synthetic.main.activity_common_web.*

class WebActivity : MVPActionBarActivity<WebContract.View,WebPresenter>(),WebContract.View {
    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_common_web)
    }

    override fun createPresenter(): WebPresenter{
        return WebPresenter()
    }
    // Address being shown. It is set in onCreate before any other use and written back in
    // onSaveInstanceState.
    private lateinit var mUrl:String
    companion object {
        /**
         * One key serves both the launching intent extra and the saved-state bundle.
         */
        const val EXTRA_URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null savedInstanceState means the activity was recreated, for example after
        // rotation, so the saved address wins over the intent's.
        mUrl = if(savedInstanceState==null)intent.getStringExtra(EXTRA_URL) else savedInstanceState.getString(EXTRA_URL)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            // Shows the up arrow but not the home icon.
            it.setDisplayShowHomeEnabled(false)
        }
        WebViewUtils.setWebViewSupportHTML5(webview)
        // Callbacks go in before loadUrl so the first page start and its progress reach this view.
        mPresenter.initWebView(webview)
        webview.loadUrl(mUrl)
        // WebChromeClient progress runs from 0 to 100, so a reported 40 fills 40 percent of the
        // bar. The two-argument setProgressBar can change this maximum.
        pgbLoading.max = 100
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(EXTRA_URL, mUrl)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.men_common_web, menu)
        // Treats the first menu item as the share action and replaces its icon with a vector
        // drawable built through the compat loader.
        val menuShare = menu.getItem(0)
        menuShare.icon = VectorDrawableCompat.create(resources, R.drawable.ic_share_white_24dp, theme)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            // Up in the action bar behaves like the back key.
            android.R.id.home -> {
                onBackPressed()
                return false
            }
            R.id.action_share_web -> {
                // Sharing shows a toast with the current address.
                Toast.makeText(this,"分享：$mUrl", Toast.LENGTH_SHORT).show()
                return true
            }
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Loading stops, child views go and the WebView is destroyed before super.onDestroy tears
        // the activity down.
        webview.stopLoading()
        webview.removeAllViews()
        webview.destroy()
        super.onDestroy()

    }

    // Also makes the bar visible, since a progress report can arrive after hideProgressView has
    // hidden it.
    override fun setProgressBar(progress: Int) {
        pgbLoading.visibility = View.VISIBLE
        pgbLoading.progress = progress
    }
    override fun setProgressBar(progress: Int, max:Int) {
        pgbLoading.visibility = View.VISIBLE
        pgbLoading.max = max
        pgbLoading.progress = progress
    }
    override fun hideProgressView() {
        // INVISIBLE keeps the bar's space in the layout, so the page does not shift when the bar
        // hides.
        pgbLoading.visibility = View.INVISIBLE
    }

    override fun showProgressView() {
        pgbLoading.visibility = View.VISIBLE
    }

    override fun setTitleText(text: String) {
        title = text
    }

    // Hands the address to an external app that accepts ACTION_VIEW with the browsable category.
    // If no app accepts it, the exception is printed and the page stays open.
    override fun downloadByBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
