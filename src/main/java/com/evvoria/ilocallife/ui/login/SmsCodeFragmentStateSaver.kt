/*
 * Saves and restores SmsCodeFragment's mPhoneNo in a Bundle under the key "mPhoneNo", as the
 * Injector the State library uses for @State fields.
 */
package com.evvoria.ilocallife.ui.login

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `SmsCodeFragment$$StateSaver`<T : SmsCodeFragment> : Injector.Object<T>()  {
    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * One helper is shared by every instance. Its bundler map stays empty because the only
         * saved field is a String.
         */
        private val HELPER = InjectionHelper("com.evvoria.ilocallife.ui.login.SmsCodeFragment\$\$StateSaver", BUNDLERS)
    }

    override fun save(target: T, state: Bundle?) {
        // Saving reads mPhoneNo, and reading a lateinit property before it is set throws.
        HELPER.putString(state, "mPhoneNo", target.mPhoneNo)
    }

    override fun restore(target: T, state: Bundle?) {
        target.mPhoneNo = HELPER.getString(state, "mPhoneNo")
    }


}
