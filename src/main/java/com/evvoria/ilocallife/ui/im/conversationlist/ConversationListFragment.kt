/*
 * Shows the IM conversation list in a RecyclerView. onResume asks the presenter to reload, and
 * each result reaches showConversations, which replaces the adapter data and toggles the empty
 * label. The presenter may call showConversations a second time once peer profiles have been
 * fetched. ConversationAdapter binds each ConversationItem, and a tap opens ChatActivity for that
 * peer and conversation type.
 */
package com.evvoria.ilocallife.ui.im.conversationlist

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.ui.im.ChatActivity
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import kotlinx.android.synthetic.main.fragment_conversation_list.*

import java.text.DateFormat

/**
 * 消息: the IM conversations, newest first; a tap opens the chat.
 */
class ConversationListFragment : MVPBaseFragment<ConversationListContract.View, ConversationListPresenter>(), ConversationListContract.View {

    private val mAdapter = ConversationAdapter()

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.fragment_conversation_list)
    }

    override fun createPresenter(): ConversationListPresenter {
        return ConversationListPresenter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener is built around rcvConversations and yields the adapter position of the
        // tapped row; NO_POSITION is skipped so a row that is no longer in the adapter opens
        // nothing.
        mAdapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener(rcvConversations) {
            override fun onItemClick(v: View, position: Int) {
                if (position != RecyclerView.NO_POSITION) {
                    val item = mAdapter.getItem(position)
                    ChatActivity.navToChat(activity!!, item.peer, item.type)
                }
            }
        })
        rcvConversations.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each return to the screen, so counts changed inside a chat show up here.
        mPresenter.loadConversations()
    }

    /**
     * Replaces the whole data set and redraws everything; the empty label shows only for a list of
     * zero items.
     */
    override fun showConversations(conversations: List<ConversationItem>) {
        mAdapter.setDataSet(conversations)
        mAdapter.notifyDataSetChanged()
        tvEmpty.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
    }

    internal class ConversationAdapter : RecyclerBaseAdapter<ConversationItem>() {
        private val avatarOptions = RequestOptions().circleCrop()
                .placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar)

        override fun onBindViewHolder(oholder: RecyclerView.ViewHolder, position: Int) {
            val holder = oholder as ConversationViewHolder
            // Set on every bind because rows are recycled.
            holder.itemView.setOnClickListener(mOnItemClickListener)
            val item = getItem(position)
            val nickname = item.profile?.nickName
            // A null or empty nickname falls back to the peer id.
            holder.name.text = if (TextUtils.isEmpty(nickname)) item.peer else nickname
            // A missing profile or face URL ends on the default avatar through these options.
            Glide.with(holder.itemView).load(item.profile?.faceUrl).apply(avatarOptions).into(holder.avatar)
            holder.lastMessage.text = item.summary
            // time is in seconds, so it is scaled to milliseconds; a message from today shows only
            // the time, and an older one shows only the date.
            holder.time.text = DateUtils.formatSameDayTime(item.time * 1000, System.currentTimeMillis(),
                    DateFormat.SHORT, DateFormat.SHORT)
            holder.unread.visibility = if (item.unread > 0) View.VISIBLE else View.GONE
            // Zero hides the badge; for example 150 shows as "99+" and 42 as "42".
            holder.unread.text = if (item.unread > 99) "99+" else item.unread.toString()
        }

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return ConversationViewHolder(itemView)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_conversation
        }
    }

    internal class ConversationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.conversationAvatar)
        val name: TextView = itemView.findViewById(R.id.conversationName)
        val lastMessage: TextView = itemView.findViewById(R.id.conversationLastMessage)
        val time: TextView = itemView.findViewById(R.id.conversationTime)
        val unread: TextView = itemView.findViewById(R.id.conversationUnread)
    }
}
