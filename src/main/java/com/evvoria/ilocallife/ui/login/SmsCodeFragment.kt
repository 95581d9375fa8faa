/*
 * Second login step. It takes the phone number passed in from the login screen and collects the
 * SMS code to log in with. On start it asks for SMS read and receive permissions. If they are
 * granted, an SmsCodeObserver fills in an incoming code and logs in at once. Otherwise the user
 * types the code and presses submit. mPhoneNo comes from the arguments and is marked @State for
 * the generated state saver. The observer is unregistered when the view is destroyed.
 */
package com.evvoria.ilocallife.ui.login

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.sms.SmsCodeObserver
import com.evvoria.ilocallife.ui.login.SmsCodeContract.View
import com.evvoria.ilocallife.util.permission.RuntimePermissionHelper
import com.evernote.android.state.State

class SmsCodeFragment : MVPBaseFragment<View, SmsCodePresenter>(), View {

    companion object {
        /**
         * Fragment标签
         */
        const val TAG = "SmSCodeFragment"

        /**
         * 传入手机号key
         */
        const val KEY_PHONE_NUMBER = "PHONE_NUMBER"

        /**
         * 申请读取短信验证码权限
         */
        val SMS_PERMISSIONS = arrayOf(
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
        )

        /**
         * The phone number is stored under KEY_PHONE_NUMBER and read back in onCreate.
         */
        fun newInstance(phone: String): SmsCodeFragment =
            SmsCodeFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PHONE_NUMBER, phone)
                }
            }
    }

    /**
     * 手机号
     */
    @State
    lateinit var mPhoneNo: String

    /**
     * 权限申请帮助类
     */
    lateinit var mPermissionHelper: RuntimePermissionHelper

    /**
     * 监听短信验证码观察者
     */
    private var mSmsObserver: SmsCodeObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mPhoneNo = it.getString(KEY_PHONE_NUMBER)
        }
    }

    override fun createContentView(parent: ViewGroup?): android.view.View =
        inflateContentView(R.layout.fragment_sms_code)

    override fun createPresenter(): SmsCodePresenter = SmsCodePresenter()

    /**
     * initViews wires the submit button. init then builds the permission helper and starts the
     * permission request, so both run only once a view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        init()
    }

    private fun initViews() {
        view!!.findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    /**
     * The observer's callback uses view!!, so it is unregistered before the view goes away. It is
     * null when permission was never granted, and then nothing is unregistered.
     */
    override fun onDestroyView() {
        mSmsObserver?.unregister()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are passed to the helper, which calls the onGrant listener set up in init.
        // mPermissionHelper is lateinit, so init must have run before any result arrives.
        mPermissionHelper.apply {
            onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onClick(view: android.view.View) {
        with(this@SmsCodeFragment.view!!) {
            mPresenter.login(
                mPhoneNo,
                findViewById<EditText>(R.id.edtSmsCode).text.toString()
            )
        }
    }

    /**
     * 初始化
     */
    private fun init() {
        mPermissionHelper = RuntimePermissionHelper(
            activity,
            object : RuntimePermissionHelper.OnGrantPermissionListener {
                // Only PERMISSION_GRANTED starts listening for SMS. On any other result no
                // observer is created and the code must be typed.
                override fun onGrant(requestCode: Int, grantResult: Int, permissions: Array<String>?) {
                    // 授予读取短信权限和接收短信权限监听验证码
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mSmsObserver = SmsCodeObserver(context).apply {
                            register()
                            setOnSmsCodeReceivedListener(object : SmsCodeObserver.OnSmsCodeReceivedListener {
                                // A received code is written into the field, the auto-fill tip is
                                // shown, and login starts straight away without waiting for
                                // submit.
                                override fun onSmsCodeReceived(content: String?) {
                                    with(view!!) {
                                        findViewById<EditText>(R.id.edtSmsCode).setText(content)
                                        showAutoFillTipsView()
                                        mPresenter.login(
                                            mPhoneNo,
                                            content!!
                                        )
                                    }
                                }
                            })
                        }
                    }
                }
            }
        )

        mPermissionHelper.grantPermissions(
            SMS_PERMISSIONS,
            20002
        )
    }

    override fun showAutoFillTipsView() {
        with(view!!) {
            findViewById<TextView>(R.id.tvAutoFillTips).visibility =
                android.view.View.VISIBLE
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    override fun closeActivity() {
        activity?.finish()
    }
}
