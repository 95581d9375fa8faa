/*
 * Shows the settings screen from the pref_settings XML, kept in the preferences file named by
 * NotificationConfig.PREF_APP_CONFIG, and routes preference taps by key to logout, feedback, about
 * and host settings. The host entry is hidden unless AppConfig.DEBUG is set. Logout only asks for
 * confirmation and then posts a SettingsLogoutEvent on the default EventBus; the fragment itself
 * clears nothing.
 */
package com.evvoria.ilocallife.ui.settings

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.View

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.AppConfig
import com.evvoria.ilocallife.bean.SettingsLogoutEvent
import com.evvoria.ilocallife.push.NotificationConfig
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.ToastUtils

import org.greenrobot.eventbus.EventBus

class SettingsFragment : PreferenceFragmentCompat(), View.OnClickListener {

    private var mLogoutDialog: AlertDialog? = null

    /**
     * Left empty because the preferences are loaded in onCreate, after the file name has been set.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before addPreferencesFromResource so that the inflated preferences read
        // and write this file rather than the default one.
        preferenceManager.sharedPreferencesName = NotificationConfig.PREF_APP_CONFIG
        addPreferencesFromResource(R.xml.pref_settings)
        //非debug下隐藏设置host
        if (!AppConfig.DEBUG) {
            // The safe call means nothing happens when the XML has no entry with this key.
            findPreference(PREFERENCE_HOST)?.isVisible = false
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs in onActivityCreated because the list view must exist before its divider and
        // padding can be set.
        setDivider(resources.getDrawable(R.drawable.divider_settings))
        setDividerHeight(resources.getDimensionPixelSize(R.dimen.dp_0_5))
        listView.setPadding(0, 0, 0, 0)
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        when (preference?.key) {
            "logout" -> {
                showLogoutDialog()
            }

            "feedback" -> {
                UINavUtils.navToActivity(activity, FeedbackActivity::class.java)
            }

            "about" -> {
                UINavUtils.navToAbout(activity)
            }

            PREFERENCE_HOST -> {
                UINavUtils.gotoActivity(activity, HostSettingsActivity::class.java)
            }
        }
        // The base implementation still gets every click, including the keys handled above.
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Only btn_logout is matched, and it only shows a toast; any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_logout -> {
                ToastUtils.showMessageShort("测试")
            }
        }
    }

    /**
     * Nothing is shown while the fragment has no context. Only the confirm button posts the logout
     * event, and the cancel button just dismisses.
     */
    private fun showLogoutDialog() {
        context?.let {
            mLogoutDialog = AlertDialog.Builder(it)
                .setTitle("提示")
                .setMessage("确定退出登录吗？")
                .setNegativeButton("取消") { dialog, _ -> dialog?.dismiss() }
                .setPositiveButton("确定") { dialog, _ ->
                    EventBus.getDefault().post(SettingsLogoutEvent())
                    dialog?.dismiss()
                }
                .create()
            mLogoutDialog?.show()
        }
    }

    companion object {

        private const val PREFERENCE_HOST = "action_host"
    }

}
