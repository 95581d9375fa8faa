/*
 * Drives one chat screen: it binds to a single conversation, loads its history in pages, sends,
 * revokes and drafts messages, and pushes results to the view. setConversation should come before
 * start, since the first history load and the draft are skipped without a conversation. start
 * subscribes to MessageEvent and RefreshEvent; update then keeps only messages for this
 * conversation, marks them read and forwards revocations, while a refresh clears the view and
 * reloads. The isGettingMessage and isReloadPending flags keep history fetches from overlapping
 * across SDK callbacks, and stop unsubscribes.
 */
package com.evvoria.ilocallife.ui.im

import android.text.TextUtils
import android.util.Log

import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.im.event.MessageEvent
import com.evvoria.ilocallife.im.event.RefreshEvent
import com.google.gson.JsonObject
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageOfflinePushSettings
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMMessageDraft
import com.tencent.imsdk.ext.message.TIMMessageLocator

import java.util.Observable
import java.util.Observer

class ChatPresenter:BasePresenterImpl<ChatContract.View>(),ChatContract.Presenter,Observer{

    companion object{
        private val TAG = "ChatPresenter"
        /**
         * Page size for every history fetch.
         */
        private val LAST_MESSAGE_NUM = 20
    }

    /**
     * True while a history fetch is outstanding; set in getMessage and cleared in both of its
     * callbacks.
     */
    private var isGettingMessage:Boolean
    // Set when a refresh arrives during a fetch: that fetch's page is dropped and the newest
    // messages are loaded after it.
    private var isReloadPending = false
    /**
     * Null until setConversation; each conversation-based method checks it before calling the SDK.
     */
    private var conversation: TIMConversation? = null


    init {
        isGettingMessage = false
    }

    fun setConversation(identify:String, type: TIMConversationType) {
        conversation = TIMManager.getInstance().getConversation(type, identify)
    }

    override fun start() {
        MessageEvent.getInstance().addObserver(this)
        RefreshEvent.getInstance().addObserver(this)
        // A null anchor asks for the newest page.
        getMessage(null)//加载消息
        if (conversation != null) {
            val ext = TIMConversationExt(conversation!!)
            if (ext.hasDraft()) {//显示草稿
                view?.showDraft(ext.draft)
            }
        }
    }

    override fun stop() {
        MessageEvent.getInstance().deleteObserver(this)
        RefreshEvent.getInstance().deleteObserver(this)
    }

    override fun getConversation(): TIMConversation? {
        return conversation
    }

    override fun sendMessage(message: TIMMessage) {
        setOfflineSettings(message)
        if (conversation != null)
            // On success a null event is broadcast, which makes update call showMessage(null) and
            // mark the conversation read.
            conversation!!.sendMessage(message, object : TIMValueCallBack<TIMMessage> {
                override fun onError(code: Int, desc: String) {
                    view?.onSendMessageFail(code, desc, message)
                }
                override fun onSuccess(msg: TIMMessage) {
                    MessageEvent.getInstance().onNewMessage(null)
                }
            })
        // Posts the outgoing message locally right away, so the view shows it before the server
        // answers.
        MessageEvent.getInstance().onNewMessage(message)
    }

    /**
     * Attaches push settings with iOS badges off and a UTF-8 JSON payload of imId and userId; if
     * building that payload throws, the settings are still attached, just without the payload.
     */
    private fun setOfflineSettings(message:TIMMessage){
        val offlinePushSettings = TIMMessageOfflinePushSettings()
        offlinePushSettings.setEnabled(true)
        val iosSettings = TIMMessageOfflinePushSettings.IOSSettings()
        iosSettings.badgeEnabled = false
        offlinePushSettings.setIosSettings(iosSettings)
        val jsonObject = JsonObject()
        try {
            jsonObject.addProperty("imId",UserInfoManager.getInstance().imId)
            jsonObject.addProperty("userId",UserInfoManager.getUserId())
            offlinePushSettings.ext = jsonObject.toString().toByteArray(charset("utf-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        message.offlinePushSettings = offlinePushSettings
    }

    /**
     * Sends without a local echo; success is ignored and only failures reach the view.
     */
    override fun sendOnlineMessage(message: TIMMessage) {
        setOfflineSettings(message)
        if (conversation != null)
            conversation!!.sendOnlineMessage(message, object : TIMValueCallBack<TIMMessage> {
                override fun onError(code: Int, desc: String) {
                    view?.onSendMessageFail(code, desc, message)
                }
                override fun onSuccess(message: TIMMessage) {
                }
            })
    }

    /**
     * On success a null event refreshes the view; on failure the SDK description is shown as a
     * toast.
     */
    override fun revokeMessage(message: TIMMessage) {
        setOfflineSettings(message)
        if (conversation != null) {
            val timConversationExt = TIMConversationExt(conversation!!)
            timConversationExt.revokeMessage(message, object : TIMCallBack {
                override fun onSuccess() {
                    Log.d(TAG, "revoke success")
                    MessageEvent.getInstance().onNewMessage(null)
                }

                override fun onError(code: Int, desc: String) {
                    Log.d(TAG, "revoke error $code")
                    view?.showToast("revoke error $desc")
                }
            })
        }
    }

    override fun update(observable: Observable, data: Any?) {
        if (observable is MessageEvent) {
            if (data is TIMMessage || data == null) {
                val timMessage = data as TIMMessage?
                if (timMessage != null) {
                    // A message is dropped unless both peer and type match, so a group and a
                    // one-to-one chat sharing the same peer id stay apart.
                    if (timMessage.conversation.peer != conversation?.peer) {
                        return
                    } else if (timMessage.conversation.type != conversation?.type) {
                        return
                    }
                }
                view?.showMessage(timMessage)
                readMessages()//消息已读
            } else if (data is TIMMessageLocator){
                // A revocation notice carries a locator instead of a message and is handed on
                // unchanged.
                view?.showRevokeMessage(data)
            }
        } else if (observable is RefreshEvent) {
            view?.clearAllMessage()
            // Example: a refresh arrives mid-fetch, so the pending flag becomes true and the
            // getMessage below returns at its guard; when that fetch ends, its page is discarded
            // and the newest 20 are loaded. With no fetch running, the flag stays false and
            // loading starts at once.
            isReloadPending = isGettingMessage
            getMessage(null)
        }
    }

    /**
     * The message argument is the anchor the page is read from; null means start at the newest
     * message.
     */
    override fun getMessage(message: TIMMessage?) {
        // Only one history fetch runs at a time. Both callbacks reset the flag; a RefreshEvent
        // arriving mid-fetch is queued as a reload that replaces that fetch's page.
        if (isGettingMessage) return
        isGettingMessage = true
        //获取此会话的消息
        if (conversation != null) {
            val ext = TIMConversationExt(conversation!!)
            ext.getMessage(LAST_MESSAGE_NUM, message, object : TIMValueCallBack<List<TIMMessage>> {
                override fun onSuccess(timMessages: List<TIMMessage>) {
                    // Cleared before the reload so the reload is not stopped by the guard.
                    isGettingMessage = false
                    if (isReloadPending) {
                        isReloadPending = false
                        getMessage(null)
                        return
                    }
                    view?.showMessage(timMessages)
                }

                override fun onError(code: Int, desc: String) {
                    isGettingMessage = false
                    Log.e(TAG, "get message error$desc")
                    if (isReloadPending) {
                        isReloadPending = false
                        getMessage(null)
                    }
                }
            })
        }
    }

    override fun readMessages() {
        if (conversation != null) {
            val ext = TIMConversationExt(conversation!!)
            //消息已读
            ext.setReadMessage(null, null)
        }
    }

    override fun saveDraft(message: TIMMessage?) {
        if (conversation != null) {
            val ext = TIMConversationExt(conversation!!)
            // The old draft is always cleared first, so a null or element-free message just erases
            // it.
            ext.setDraft(null)
            if (message != null && message.elementCount > 0) {
                val draft = TIMMessageDraft()
                // Copies each element by index; a message with 3 elements adds indexes 0, 1 and 2.
                var i: Long = 0
                while (i < message.elementCount) {
                    draft.addElem(message.getElement(i.toInt()))
                    i++
                }
                ext.setDraft(draft)
            }
        }
    }

    //获取用户昵称/头像
    override fun fetchUserProfile(userList:MutableList<String>) {
        // Failures are silently ignored; the view keeps its current avatars and title.
        val callback = object:TIMValueCallBack<List<TIMUserProfile>>{
            override fun onError(code: Int, desc: String) {
                //错误码code和错误描述desc，可用于定位请求失败原因
            }
            override fun onSuccess(result: List<TIMUserProfile>) {
                view?.updateUserAvatar(result)
                for (profile in result) {
                    // The elvis makes a missing view count as false; only the first peer profile
                    // with a non-empty nickname sets the title.
                    if (view?.isPeerUser(profile.identifier)?:false && !TextUtils.isEmpty(profile.nickName)){
                        view?.updateTitle(profile.nickName)
                        break
                    }
                }
            }
        }
        TIMFriendshipManager.getInstance().getUsersProfile(userList, callback)
    }
}
