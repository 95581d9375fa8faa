/*
 * Declares the two sides of the chat screen's MVP pair. View holds the callbacks that draw
 * messages, drafts, avatars and titles, plus the input actions that ChatInput triggers. Presenter
 * is bound to a View through BasePresenter and drives the conversation: sending, revoking,
 * reading, drafts and profile lookups. Results flow back through View, for example
 * onSendMessageSuccess or onSendMessageFail after sendMessage.
 */
package com.evvoria.ilocallife.ui.im

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.ext.message.TIMMessageDraft
import com.tencent.imsdk.ext.message.TIMMessageLocator

/**
 * 聊天界面. The input-side callbacks (send*, *SendVoice, sending, videoAction) come from ChatInput.
 */
class ChatContract {

    interface View : BaseView {

        fun loadAvatarView(avatarUrl: String)

        fun showMessage(message: TIMMessage?)

        fun showMessage(messages: List<TIMMessage>)

        fun showRevokeMessage(timMessageLocator: TIMMessageLocator)

        fun clearAllMessage()

        fun onSendMessageSuccess(message: TIMMessage)

        fun onSendMessageFail(code: Int, desc: String, message: TIMMessage)

        fun sendImage()

        fun sendPhoto()

        fun sendText()

        fun sendFile()

        fun startSendVoice()

        fun endSendVoice()

        fun cancelSendVoice()

        fun sendVideo(fileName: String)

        /**
         * 正在输入.
         */
        fun sending()

        fun showDraft(draft: TIMMessageDraft)

        fun videoAction()

        fun showToast(msg: String)

        fun setSubtitle(subTitle: String)

        fun updateUserAvatar(timUserProfiles: List<TIMUserProfile>?)

        fun updateTitle(nickname: String?)

        fun isPeerUser(imId: String): Boolean
    }

    /**
     * getConversation is nullable, so each caller has to handle a null result before using the
     * conversation.
     */
    interface Presenter : BasePresenter<View> {

        fun start()

        fun stop()

        fun getConversation(): TIMConversation?

        fun sendMessage(message: TIMMessage)

        fun sendOnlineMessage(message: TIMMessage)

        fun revokeMessage(message: TIMMessage)

        fun getMessage(message: TIMMessage?)

        fun readMessages()

        fun saveDraft(message: TIMMessage?)

        fun fetchUserProfile(userList: MutableList<String>)
    }
}
