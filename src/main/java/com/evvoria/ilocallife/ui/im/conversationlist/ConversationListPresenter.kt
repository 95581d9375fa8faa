/*
 * Builds the conversation list for its view from the IM SDK and reloads it whenever MessageEvent
 * or RefreshEvent notifies. Each load shows the items at once, then fetches the profiles of peers
 * not yet cached and shows the same items again with those profiles filled in. The cache lives as
 * long as the presenter, so each peer is fetched until one lookup succeeds.
 */
package com.evvoria.ilocallife.ui.im.conversationlist

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl
import com.evvoria.ilocallife.im.event.MessageEvent
import com.evvoria.ilocallife.im.event.RefreshEvent
import com.evvoria.ilocallife.im.model.MessageFactory
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt

import java.util.Observable
import java.util.Observer

/**
 * Lists the conversations again whenever a message arrives or a chat asks for a refresh.
 */
class ConversationListPresenter : BasePresenterImpl<ConversationListContract.View>(), ConversationListContract.Presenter, Observer {

    /**
     * Peer id to profile; filled only by successful lookups and never cleared.
     */
    private val profiles = HashMap<String, TIMUserProfile>()

    override fun attachView(view: ConversationListContract.View?) {
        super.attachView(view)
        // Observers are registered on attach and removed on detach, so events stop reaching a
        // detached view.
        MessageEvent.getInstance().addObserver(this)
        RefreshEvent.getInstance().addObserver(this)
    }

    override fun detachView() {
        MessageEvent.getInstance().deleteObserver(this)
        RefreshEvent.getInstance().deleteObserver(this)
        super.detachView()
    }

    override fun loadConversations() {
        val items = TIMManager.getInstance().conversationList.mapNotNull { conversation ->
            val ext = TIMConversationExt(conversation)
            // A conversation without any message is left out of the list.
            val last = ext.getLastMsgs(1).firstOrNull() ?: return@mapNotNull null
            ConversationItem(conversation.peer, conversation.type, MessageFactory.getMessage(last)?.summary ?: "",
                    last.timestamp(), ext.unreadMessageNum, profiles[conversation.peer])
        }.sortedByDescending { it.time }
        view?.showConversations(items)
        // Only peers without a cached profile are requested; for example, with three conversations
        // and two peers already cached, one id goes out, and with all peers cached no request is
        // made.
        val unknown = items.map { it.peer }.filter { !profiles.containsKey(it) }
        if (unknown.isEmpty()) return
        TIMFriendshipManager.getInstance().getUsersProfile(unknown, object : TIMValueCallBack<List<TIMUserProfile>> {
            override fun onError(code: Int, desc: String) {
            }

            override fun onSuccess(result: List<TIMUserProfile>) {
                for (profile in result) {
                    profiles[profile.identifier] = profile
                }
                // Fills the profile on the items already shown, then redraws them.
                items.forEach { it.profile = profiles[it.peer] }
                view?.showConversations(items)
            }
        })
    }

    override fun update(o: Observable, arg: Any?) {
        loadConversations()
    }
}
