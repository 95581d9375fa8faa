/*
 * Copies MomentReportActivity's mMomId into a Bundle under the key "mMomId" and back again through
 * the state library's InjectionHelper; the library finds this class by the activity's name plus
 * $$StateSaver.
 */
package com.evvoria.ilocallife.ui.moment

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `MomentReportActivity$$StateSaver`<T : MomentReportActivity> : Injector.Object<T>() {
    override fun save(target: T, state: Bundle?) {
        HELPER.putString(state, "mMomId", target.mMomId)
    }

    override fun restore(target: T, state: Bundle?) {
        target.mMomId = HELPER.getString(state, "mMomId")
    }

    companion object {
        /**
         * Empty, so no custom bundlers are used; only a plain String entry is stored.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evvoria.ilocallife.ui.moment.MomentReportActivity\$\$StateSaver", BUNDLERS)
    }
}
