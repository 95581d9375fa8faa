/*
 * Shows the phone-number login form and sends the entered number to LoginPresenter. A tap on
 * sign-in checks that the field is not empty, then hides the soft keyboard. After the delay it
 * calls loginSmsCode. The presenter then drives the fragment back through showProgress,
 * hideProgress and navToSmsCode. navToSmsCode puts SmsCodeFragment on top of this fragment with
 * the typed number. Every view lookup uses view!!, so these methods must only run while the
 * fragment's view exists.
 */
package com.evvoria.ilocallife.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.AppConfig
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.ui.login.LoginContract.OnHideKeyboardListener
import com.evvoria.ilocallife.ui.login.LoginContract.View
import com.evvoria.ilocallife.util.ToastUtils

class LoginFragment : MVPBaseFragment<View, LoginPresenter>(), View {

    companion object {
        /**
         * An empty Bundle is set as the arguments. This fragment reads no arguments.
         */
        fun newInstance(): LoginFragment =
            LoginFragment().apply {
                arguments = Bundle()
            }
    }

    override fun createContentView(parent: ViewGroup?): android.view.View =
        inflateContentView(R.layout.fragment_login)

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        // Debug builds pre-fill the account field with a fixed number, so the form can be
        // submitted without typing.
        if (AppConfig.DEBUG) {
            view!!.findViewById<AutoCompleteTextView>(R.id.edtAccount)
                .setText("13000000000")
        }
        // The fragment itself is the listener, so taps reach onClick below and are routed by view
        // id.
        view!!.findViewById<Button>(R.id.btnSignIn).setOnClickListener(this)
    }

    /**
     * Only the sign-in button is handled here. Any other id goes to the base class's onClick.
     */
    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.btnSignIn -> {
                val phone =
                    view!!.findViewById<AutoCompleteTextView>(R.id.edtAccount).text.toString()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showMessageShort("请填写手机号")
                    return
                }

                // The callback, up to 350 ms later, sends the phone read here, so it needs no view.
                hideKeyBoard(object : OnHideKeyboardListener {
                    override fun onHideKeyboard() {
                        mPresenter.loginSmsCode(phone)
                    }
                }, 350)
            }
            else -> super.onClick(v)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the form's layout space, so the screen does not reflow
     * while the spinner shows.
     */
    override fun showProgress() {
        view!!.findViewById<ScrollView>(R.id.loginForm).visibility =
            android.view.View.INVISIBLE
        view!!.findViewById<ProgressBar>(R.id.pgbProgress).visibility =
            android.view.View.VISIBLE
    }

    override fun hideProgress() {
        view!!.findViewById<ScrollView>(R.id.loginForm).visibility =
            android.view.View.VISIBLE
        view!!.findViewById<ProgressBar>(R.id.pgbProgress).visibility =
            android.view.View.INVISIBLE
    }

    /**
     * The delay is measured from when the hide request is made, not from when the keyboard
     * finishes closing.
     */
    override fun hideKeyBoard(listener: OnHideKeyboardListener, delayMills: Long) {
        // If the activity has a focused view, the keyboard is hidden from that view's window and
        // the listener is posted on it. If nothing has focus, the elvis branch calls the listener
        // at once on the calling thread. postDelayed returns a non-null Boolean, so the elvis
        // branch never runs after a post. The post still happens when no InputMethodManager is
        // found.
        activity?.currentFocus?.let {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
            it.postDelayed({
                listener.onHideKeyboard()
            }, delayMills)
        } ?: listener.onHideKeyboard()
    }

    /**
     * The number is read from the account field again at navigation time. add, rather than
     * replace, keeps this fragment under SmsCodeFragment. The back-stack entry named
     * SmsCodeFragment.TAG lets Back pop back to the login form.
     */
    override fun navToSmsCode() {
        fragmentManager?.beginTransaction()
            ?.add(
                R.id.content_container, SmsCodeFragment.newInstance(
                    view!!.findViewById<AutoCompleteTextView>(R.id.edtAccount).text.toString()
                )
            )
            ?.addToBackStack(SmsCodeFragment.TAG)
            ?.commit()
    }
}
