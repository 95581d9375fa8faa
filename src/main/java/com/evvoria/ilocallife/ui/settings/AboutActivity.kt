/*
 * Shows the about screen: on creation it writes the installed app's versionName into tvVersion.
 * Clicks on tvRebate open the app market, clicks on tvUpdate start a Bugly Beta upgrade check, and
 * clicks on other views go to the base activity.
 */
package com.evvoria.ilocallife.ui.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.tencent.bugly.beta.Beta

class AboutActivity: MVPActionBarActivity<AboutContract.View, AboutPresenter>(), AboutContract.View {

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_about)
    }

    override fun createPresenter() = AboutPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    @SuppressLint("SetTextI18n")
    private fun initViews(){
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        // The version is looked up for this app's own package with flags 0, and is shown after a
        // fixed text prefix.
        val versionStr = "当前版本 V" + context.packageManager.getPackageInfo(context.packageName, 0).versionName
        tvVersion.text = versionStr
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvRebate -> {
                UINavUtils.navToAppMarket(this)
            }
            R.id.tvUpdate -> {
                Beta.checkUpgrade(true, false)
            }
            else -> {
                super.onClick(v)
            }
        }
    }
}
