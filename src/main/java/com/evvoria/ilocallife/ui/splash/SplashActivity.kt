/*
 * Startup screen that gets the app ready before leaving for the home or login screen. onCreate
 * asks the presenter to initialise the user token and load libraries, starts the IM SDK and then
 * requests four runtime permissions. When the permission helper calls onGrant, startup goes on
 * through mPresenter.next() at once if notifications are enabled; otherwise a prompt comes first.
 * The presenter then drives the view through updateLoadingProgress, navToHome and navToLogin.
 * Coming back from the login screen or the notification settings calls next() again, so next() can
 * run more than once per launch.
 */
package com.evvoria.ilocallife.ui.splash

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.App
import com.evvoria.ilocallife.bean.ImUserInfo
import com.evvoria.ilocallife.common.mvp.MVPBaseActivity
import com.evvoria.ilocallife.im.business.InitBusiness
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.login.LoginActivity
import com.evvoria.ilocallife.util.permission.RuntimePermissionHelper
import com.tencent.imsdk.TIMLogLevel

import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 启动界面
 */
class SplashActivity : MVPBaseActivity<SplashContract.View, SplashPresenter>(), SplashContract.View, RuntimePermissionHelper.OnGrantPermissionListener {

    // Assigned in onCreate before any permission request, so it already exists when
    // onRequestPermissionsResult forwards to it.
    private lateinit var mPermissionHelper: RuntimePermissionHelper

    override fun createPresenter() = SplashPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Token, libraries and IM start all run before the permission request, so none of them
        // waits for the user's answer.
        mPresenter.initUserToken()
        App.getApplication().logSystemTime()
        mPresenter.loadLibs()
        initIm()

        mPermissionHelper = RuntimePermissionHelper(this, this)
        // Answers come back through onRequestPermissionsResult and then onGrant.
        mPermissionHelper.grantPermissions(PERMISSIONS, 20000)
    }

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_splash)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the helper can handle the answer and report back through onGrant.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 20005 is the request code used when opening the notification settings, 20006 the
            // login screen. Startup continues on return whatever the user chose there.
            20005, 20006 -> mPresenter.next()
        }
    }

    override fun updateLoadingProgress(progress: Int) {
        pgbLoading.progress = progress
    }

    /**
     * 进入首页
     */
    override fun navToHome() {
        // Posting on the progress bar delays navigation by 1500 ms. The launch intent is passed to
        // navToMainActivity, and finish removes the splash screen from the back stack.
        pgbLoading.postDelayed({
            UINavUtils.navToMainActivity(this@SplashActivity, getIntent())
            finish()
        }, 1500)
    }

    /**
     * 进入登录界面
     */
    override fun navToLogin() {
        // Request code 20006 makes onActivityResult call next() when the login screen returns,
        // whatever its result code.
        startActivityForResult(Intent(this, LoginActivity::class.java), 20006)
    }

    // The user counts as logged in when the IM user singleton has a non-null id.
    override fun isUserLogin() = ImUserInfo.getInstance().id != null

    private fun initIm() {
        val sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        // The level is read from the "data" preferences under "loglvl", defaulting to the ordinal
        // of TIMLogLevel.DEBUG, and passed to InitBusiness.start as an int.
        val logLevel = sharedPreferences.getInt("loglvl", TIMLogLevel.DEBUG.ordinal)
        InitBusiness.start(applicationContext, logLevel)
    }

    // Returns true only when some running process has this pid and a name equal to packageName,
    // that is when the code runs in the main process; a process named packageName plus a suffix
    // such as ":push" gives false.
    private fun shouldMiInit(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName: String = packageName
        val myPid: Int = Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

    // result and deniedPermissions are not read, so denied permissions do not stop startup; only
    // disabled notifications add a pause for the prompt.
    override fun onGrant(requestCode: Int, result: Int, deniedPermissions: Array<String>) {
        val areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (areNotificationsEnabled) {
            mPresenter.next()
        } else {
            showNotificationDialog()
        }
    }

    // Each way out leads to next(): the cancel button and the cancel listener call it directly,
    // and the positive button reaches it through onActivityResult once the settings screen
    // returns. dismiss() does not fire the cancel listener, so a button tap does not call next()
    // twice.
    private fun showNotificationDialog() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("为确保收到重要消息，请前往设置打开消息通知！")
            .setNegativeButton("取消") { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
                mPresenter.next()
            }
            .setPositiveButton("去打开") { dialog, _ ->
                dialog.dismiss()
                navToAppNotificationSettings(this)
            }
            // Back or a tap outside continues startup, as cancelling does.
            .setOnCancelListener { mPresenter.next() }
            .create()?.show()
    }

    // Chooses the intent by API level. From 26 it uses ACTION_APP_NOTIFICATION_SETTINGS with
    // EXTRA_APP_PACKAGE. From 21 to 25 it uses the same action string with "app_package" and
    // "app_uid" when some activity resolves it, and the app details screen otherwise. Older
    // versions always get the app details screen.
    private fun navToAppNotificationSettings(context: Activity) {
        try {
            val localIntent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //直接跳转到应用通知设置的代码
                localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                if (existsActivities(context, localIntent)) {
                    localIntent.putExtra("app_package", context.packageName)
                    localIntent.putExtra("app_uid", context.applicationInfo.uid)
                } else {
                    localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT)
                    localIntent.data = Uri.parse("package:" + context.packageName)
                }
            } else {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.addCategory(Intent.CATEGORY_DEFAULT)
                localIntent.data = Uri.parse("package:" + context.packageName)
            }
            // Request code 20005 brings control back to onActivityResult, which continues startup.
            context.startActivityForResult(localIntent, 20005)
        } catch (e: Exception) {
            // If the intent cannot be started, the exception is printed and dropped.
            e.printStackTrace()
        }

    }

    private fun existsActivities(context: Context, intent: Intent): Boolean {
        // Flags 0 ask for no extra matching options; the result is true when at least one activity
        // resolves the intent.
        return context.packageManager.queryIntentActivities(intent, 0).size > 0
    }

    companion object {

        private const val TAG = "SplashActivity"

        /**
         * Requested together in onCreate through the permission helper.
         */
        val PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)

    }
}
