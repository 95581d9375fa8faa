package com.evvoria.ilocallife.ui.im.conversationlist

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMUserProfile

/**
 * 会话: the peer, the last message's summary and time (seconds), the unread count, and the peer's
 * profile once known.
 */
class ConversationItem(val peer: String, val type: TIMConversationType, val summary: String, val time: Long,
                       val unread: Long, var profile: TIMUserProfile? = null)
