/*
 * Writes the fragment's two @State fields into a Bundle and reads them back, each under a key
 * equal to its field name. save and restore must use the same keys, because restore reads exactly
 * what save wrote.
 */
package com.evvoria.ilocallife.ui.moment

import android.os.Bundle

import com.evvoria.ilocallife.bean.memo.PageMemoHelper
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

open class `MomentsFragment$$StateSaver`<T : MomentsFragment> : Injector.Object<T>() {
    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * HELPER is built from the fragment's class name and the BUNDLERS map, which nothing here
         * fills.
         */
        private val HELPER = InjectionHelper(MomentsFragment::class.java.name + "\$\$StateSaver", BUNDLERS)
    }

    override fun save(target: T, state: Bundle) {
        HELPER.putSerializable(state, "mPageMemoHelper", target.mPageMemoHelper)
        HELPER.putParcelableArrayList(state, "mMomentList", target.mMomentList)
    }

    override fun restore(target: T, state: Bundle) {
        // Restore expects the key to be present. A missing helper makes the assignment to the
        // non-null PageMemoHelper throw.
        target.mPageMemoHelper = HELPER.getSerializable<PageMemoHelper>(state, "mPageMemoHelper")
        target.mMomentList = HELPER.getParcelableArrayList(state, "mMomentList")
    }
}
