/*
 * Writes ChatActivity's @State fields type and identifier into a Bundle and reads them back under
 * matching keys, through an InjectionHelper bound to this class name with no custom bundlers.
 */
package com.evvoria.ilocallife.ui.im

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import com.tencent.imsdk.TIMConversationType

import java.util.HashMap

/**
 * 保存和恢复 ChatActivity 的 @State 字段，StateSaver 按类名查找此类.
 */
class `ChatActivity$$StateSaver`<T : ChatActivity> : Injector.Object<T>() {

    public override fun save(target: T, outState: Bundle) {
        HELPER.putSerializable(outState,"type", target.type)
        HELPER.putString(outState,"identifier", target.identifier)
    }

    public override fun restore(target: T, savedState: Bundle) {
        // The cast expects the Serializable written by save under the same "type" key.
        target.type = HELPER.getSerializable(savedState,"type") as TIMConversationType
        target.identifier = HELPER.getString(savedState,"identifier")
    }

    companion object {
        /**
         * Left empty, so the helper uses only its built-in Bundle calls.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper(
                "com.evvoria.ilocallife.ui.im.ChatActivity\$\$StateSaver",
                BUNDLERS)
    }

}
