/*
 * Runs one IM conversation screen. A peer or group id and a conversation type come from the intent
 * or from restored state, and they are handed to the presenter before it starts. The presenter
 * reports back through the showMessage overloads. These wrap each TIMMessage with MessageFactory
 * and keep it in messageList, which the adapter renders. Older history is requested when the list
 * stops scrolling at its top. Input-panel actions either build a message and pass it to the
 * presenter, or start another activity; onActivityResult turns that activity's result into a
 * message after existence and size checks. Pictures from the camera or album go through a preview
 * activity first, and the actual send happens on the preview's result.
 */
package com.evvoria.ilocallife.ui.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.AppConfig
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.im.ImagePreviewActivity
import com.evvoria.ilocallife.im.TCVideoRecordActivity
import com.evvoria.ilocallife.im.event.RefreshEvent
import com.evvoria.ilocallife.im.model.CustomMessage
import com.evvoria.ilocallife.im.model.FileMessage
import com.evvoria.ilocallife.im.model.ImageMessage
import com.evvoria.ilocallife.im.model.Message
import com.evvoria.ilocallife.im.model.MessageFactory
import com.evvoria.ilocallife.im.model.TextMessage
import com.evvoria.ilocallife.im.model.UGCMessage
import com.evvoria.ilocallife.im.model.VideoMessage
import com.evvoria.ilocallife.im.model.VoiceMessage
import com.evvoria.ilocallife.im.ui.VoiceSendingView
import com.evvoria.ilocallife.im.util.FileUtil
import com.evvoria.ilocallife.im.util.MediaUtil
import com.evvoria.ilocallife.im.util.RecorderUtil
import com.evvoria.ilocallife.ui.im.adapter.MyChatAdapter
import com.evvoria.ilocallife.util.PhotoUtil
import com.evernote.android.state.State
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.ext.message.TIMMessageDraft
import com.tencent.imsdk.ext.message.TIMMessageExt
import com.tencent.imsdk.ext.message.TIMMessageLocator

import java.io.File

/**
 * 聊天窗口核心业务逻辑.
 */
class ChatActivity : MVPActionBarActivity<ChatContract.View, ChatPresenter>(), ChatContract.View {
    companion object {
        /**
         * 用户id/群id.
         */
        const val EXTRA_CHAT_IDENTIFY = "identify"

        /**
         * 群聊单聊.
         */
        const val EXTRA_CHAT_TYPE = "type"

        /**
         * Each request code belongs to one started activity and selects a branch in
         * onActivityResult.
         */
        private const val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100
        private const val IMAGE_STORE = 200
        private const val FILE_CODE = 300
        private const val IMAGE_PREVIEW = 400
        private const val VIDEO_RECORD = 500
        private const val TAG = "ChatActivity"

        /**
         * 打开聊天界面.
         *
         * @param context context
         * @param identify 用户id/群id
         * @param type 群聊/单聊
         */
        fun navToChat(context: Context, identify: String, type: TIMConversationType) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_CHAT_IDENTIFY, identify)
            // The type is stored as a Serializable extra and read back with getSerializableExtra
            // in onCreate.
            intent.putExtra(EXTRA_CHAT_TYPE, type)
            context.startActivity(intent)
        }
    }

    // 消息列表
    private val messageList = ArrayList<Message>()
    // 消息列表
    private lateinit var listView: ListView
    // 消息列表adapter
    private lateinit var adapter: MyChatAdapter
    // 输入面板
    private lateinit var chatInput: ChatInput
    // 临时文件路径
    private var fileUri: Uri? = null
    // 标题栏
    private var titleStr: String? = null
    // 发送语音面板
    private var voiceSendingView: VoiceSendingView? = null

    /**
     * Created with the activity on the main thread, so resetTitle runs on the UI thread.
     */
    private val handler = Handler()
    /**
     * Shared by startSendVoice and endSendVoice, which must be called in that order for one
     * recording.
     */
    private val recorder = RecorderUtil()

    // 输入监听
    private lateinit var mLayoutChangeListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * 单聊或群聊ID.
     */
    @State
    lateinit var identifier: String

    /**
     * 类型：单聊/群聊.
     */
    @State
    lateinit var type: TIMConversationType

    /**
     * 恢复标题.
     */
    private val resetTitle = object : Runnable {
        override fun run() {
            // Puts back the nickname saved by updateTitle after a typing notice replaced the
            // title.
            title = titleStr
        }
    }

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_chat)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read only on first creation. Otherwise the @State fields are expected to be
        // restored by ChatActivity$$StateSaver. Both lateinit fields must be set before
        // setConversation, or reading them throws.
        if (savedInstanceState == null) {
            identifier = intent.getStringExtra(EXTRA_CHAT_IDENTIFY)
            type = intent.getSerializableExtra(EXTRA_CHAT_TYPE) as TIMConversationType
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayUseLogoEnabled(true)

        // The presenter must know the conversation before start() and before any getMessage call
        // from scrolling.
        mPresenter.setConversation(identifier, type)
        chatInput = findViewById(R.id.inputPanel)
        chatInput.setChatView(this)
        chatInput.setKeyboardProvider(object : ChatInput.KeyboardProvider {
            override fun getKeyboardHeight(): Int {
                return AppConfig.getInstance().softKeyboardHeight
            }
        })

        // 上拉时拉取更多消息.
        adapter = MyChatAdapter(this, R.layout.item_message, messageList)
        listView = findViewById(R.id.listView)
        listView.adapter = adapter
        // With NORMAL transcript mode, the list jumps to the bottom on data changes only when the
        // last item is already visible.
        listView.transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL
        listView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Any touch on the list closes the keyboard and panels. Returning false leaves
                // scrolling and clicks to the list itself.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    chatInput.setInputMode(ChatInput.InputMode.NONE)
                }
                return false
            }
        })
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            // Index of the first visible row, updated on every scroll so that onScrollStateChanged
            // can test it.
            private var firstItem: Int = 0

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // When scrolling stops with row 0 visible, older messages are requested before the
                // current oldest one, messageList[0]. An empty list sends null as the anchor.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstItem == 0) {
                    mPresenter.getMessage(if (messageList.size > 0) messageList[0].message else null)
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                firstItem = firstVisibleItem
            }
        })
        // A long press opens the menu built in onCreateContextMenu, keyed by list position.
        registerForContextMenu(listView)

        voiceSendingView = findViewById(R.id.voiceSendingView)

        // 会话初始化.
        mPresenter.start()

        // 拉取自己和对方的头像和昵称.
        val users = ArrayList<String>()
        // Profiles are fetched for both the own IM id and the chat identifier, whatever the
        // conversation type.
        users.add(UserInfoManager.getInstance().getImId())
        users.add(identifier)
        mPresenter.fetchUserProfile(users)

        // Kept in a field so that onDestroy can pass the same object to the observer's remove
        // call.
        mLayoutChangeListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onWindowLayoutChanged()
            }
        }

        // 监听软键盘的变化.
        window.decorView.addOnLayoutChangeListener(View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            onWindowLayoutChanged()
        })
    }

    /**
     * A notification tapped while another chat is open opens that chat in place of this one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The same chat keeps this instance unchanged. A different chat finishes this one and
        // starts a new one with the new intent.
        if (intent.getStringExtra(EXTRA_CHAT_IDENTIFY) != identifier) {
            finish()
            startActivity(intent)
        }
    }

    /**
     * 软键盘变化隐藏表情/更多面板.
     *
     */
    private fun onWindowLayoutChanged() {
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val mainInvisibleHeight = findViewById<View>(android.R.id.content).height - r.bottom
        val bound = findViewById<View>(android.R.id.content).height / 3
        var softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // In TEXT mode the keyboard is up, so the extra panel and the panel shown before are
        // hidden and the window resizes. NONE keeps resizing. Any other mode uses ADJUST_NOTHING,
        // so the window is not resized under the custom panels.
        when (chatInput.getInputMode()) {
            ChatInput.InputMode.TEXT -> {
                chatInput.extraPanel.visibility = View.GONE
                // If the previous mode was neither emoticon nor more, both panels are hidden.
                when (chatInput.getOldInputMode()) {
                    ChatInput.InputMode.EMOTICON -> chatInput.emoticonPanel.visibility = View.GONE
                    ChatInput.InputMode.MORE -> chatInput.morePanel.visibility = View.GONE
                    else -> {
                        chatInput.emoticonPanel.visibility = View.GONE
                        chatInput.morePanel.visibility = View.GONE
                    }
                }
            }
            ChatInput.InputMode.NONE -> {
            }
            else -> softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        }
        // This runs on every layout change, so the mode is written only when it differs from the
        // current one.
        if (window.attributes.softInputMode != softInputMode) {
            window.setSoftInputMode(softInputMode)
        }
        Log.e("Test", "height: " + findViewById<View>(android.R.id.content).height + ", r.top:" + r.top + ", r.bottom: " + r.bottom)
    }

    override fun createPresenter(): ChatPresenter {
        return ChatPresenter()
    }

    override fun onBackPressed() {
        // The first back press closes an open panel. Only a press with no panel shown leaves the
        // screen.
        if (chatInput.isShowPanel) {
            chatInput.updateView(ChatInput.InputMode.NONE)
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // 退出聊天界面时输入框有内容则保存草稿.
        if (chatInput.getText().length > 0) {
            // Non-empty input is wrapped as a text message so that its elements can be stored as
            // the draft. Empty input passes null.
            val message = TextMessage(chatInput.getText())
            mPresenter.saveDraft(message.message)
        } else {
            mPresenter.saveDraft(null)
        }
        RefreshEvent.getInstance().onRefresh()
        // Messages are marked read on every pause, not only when leaving the chat.
        mPresenter.readMessages()
        // Stops any voice playback started from the list.
        MediaUtil.getInstance().stop()
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // removeGlobalOnLayoutListener is the name of the same call before API 16.
            window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mLayoutChangeListener)
        } else {
            window.decorView.viewTreeObserver.removeGlobalOnLayoutListener(mLayoutChangeListener)
        }
        // The presenter is stopped before the base class tears down.
        mPresenter.stop()
        super.onDestroy()
    }

    override fun loadAvatarView(avatarUrl: String) {
        // The avatar is circle-cropped and scaled to a square of chat_title_avatar_size pixels,
        // then set as the action bar icon once loaded.
        val size = resources.getDimensionPixelSize(R.dimen.chat_title_avatar_size)
        val options = RequestOptions()
        options.circleCrop()
        options.override(size)
        Glide.with(this)
                .load(avatarUrl)
                .apply(options)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        supportActionBar?.setIcon(resource)
                    }
                })
    }

    /**
     * 消息刷新.
     *
     * @param message 最后一条消息
     */
    override fun showMessage(message: TIMMessage?) {
        if (message == null) {
            // A null message adds nothing and only redraws the current items.
            adapter.notifyDataSetChanged()
        } else {
            val mMessage = MessageFactory.getMessage(message)
            if (mMessage != null) {
                // 过滤自定义消息.
                if (mMessage is CustomMessage) {
                    val customType = mMessage.type
                    if (customType != null) {
                        when (customType) {
                            // 正在输入的状态是一条自定义消息
                            CustomMessage.Type.TYPING -> {
                                title = getString(R.string.chat_typing)
                                // 取消正在输入的状态
                                handler.removeCallbacks(resetTitle)
                                handler.postDelayed(resetTitle, 3000)
                            }
                            else -> {
                            }
                        }
                    }
                    return
                }
                // 刷新界面.
                if (messageList.size == 0) {
                    mMessage.setHasTime(null)
                } else {
                    val lastMsg = messageList[messageList.size - 1]
                    mMessage.setHasTime(lastMsg.message)
                }
                messageList.add(mMessage)
                adapter.notifyDataSetChanged()
                // Scrolls to the newly appended last item.
                listView.setSelection(adapter.count - 1)
            }
        }

    }

    /**
     *上拉刷新消息
     *
     * @param messages
     */
    override fun showMessage(messages: List<TIMMessage>) {
        // The batch is ordered newest first and each kept item is inserted at index 0. For
        // example, [m3, m2, m1] ends as [m1, m2, m3, ...older list]. Each item's time stamp is
        // checked against messages[i+1], the next older one in the batch, even when that one was
        // skipped. len counts the inserted items, so setSelection(len) keeps the previously first
        // row in view.
        var len = 0
        for (i in messages.indices) {
            val mMessage = MessageFactory.getMessage(messages[i])
            // Unwrappable or deleted messages are skipped and do not count toward len.
            if (mMessage == null || messages[i].status() == TIMMessageStatus.HasDeleted) continue
            if (mMessage is CustomMessage && (mMessage.type == CustomMessage.Type.TYPING
                            || mMessage.type == CustomMessage.Type.INVALID))
                continue
            len++
            if (i != messages.size - 1) {
                mMessage.setHasTime(messages[i + 1])
                messageList.add(0, mMessage)
            } else {
                mMessage.setHasTime(null)
                messageList.add(0, mMessage)
            }
        }
        adapter.notifyDataSetChanged()
        listView.setSelection(len)
    }

    /**
     * 消息撤回.
     *
     * @param timMessageLocator 需要撤回的消息定位符
     */
    override fun showRevokeMessage(timMessageLocator: TIMMessageLocator) {
        // A matching locator only redraws the list. The entry stays in messageList.
        for (message in messageList) {
            val msg = message.message
            val msgExt = TIMMessageExt(msg)
            if (msgExt.checkEquals(timMessageLocator)) {
                // 消息定位一致，刷新界面.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun clearAllMessage() {
        // The adapter is not notified here. The cleared list shows on the next
        // notifyDataSetChanged.
        messageList.clear()
    }

    /**
     * 发送消息成功后更新界面.
     *
     * @param message 发送的消息
     */
    override fun onSendMessageSuccess(message: TIMMessage) {
        // Sent messages take the same append path as incoming ones, including the time stamp check
        // and the scroll to the end.
        showMessage(message)
    }

    /**
     * 消息发送失败.
     *
     * @param code 发送错误码
     * @param desc 发送错误描述
     * @param message 消息
     */
    override fun onSendMessageFail(code: Int, desc: String, message: TIMMessage) {
        for (mMessage in messageList) {
            val timMessage = mMessage.message
            // Entries are matched to the failed message by msgUniqueId. Only code 80001 gets a
            // description set, but every failure redraws the list.
            if (timMessage.msgUniqueId == message.msgUniqueId) {
                if (code == 80001) {
                    // 消息内容不合法，显示提示.
                    mMessage.setDesc(getString(R.string.chat_content_bad))
                    adapter.notifyDataSetChanged()
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 发送图片消息.
     */
    override fun sendImage() {
        PhotoUtil.getPicFromAlbum(this, IMAGE_STORE)
    }

    /**
     * 发送拍照消息.
     */
    override fun sendPhoto() {
        // 使用系统api拍照.
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera is started only if some app handles the capture intent and a temp image file
        // can be made. fileUri keeps the target so that onActivityResult can find the photo.
        if (captureIntent.resolveActivity(packageManager) != null) {
            val tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG)
            if (tempFile != null) {
                fileUri = PhotoUtil.getPicFromCamera(this, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, tempFile)
            }
        }
    }

    /**
     * 发送文本消息.
     */
    override fun sendText() {
        val msg = TextMessage(chatInput.getText())
        mPresenter.sendMessage(msg.message)
        // The input is cleared right after handing the message to the presenter.
        chatInput.setText("")
    }

    /**
     * 发送文件.
     */
    override fun sendFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        startActivityForResult(intent, FILE_CODE)
    }

    /**
     * 开始发送语音.
     */
    override fun startSendVoice() {
        // Shows the recording panel and starts the recorder. endSendVoice stops it.
        voiceSendingView!!.setVisibility(View.VISIBLE)
        voiceSendingView!!.showRecording()
        recorder.startRecording()
    }

    /**
     * 结束发送语音.
     */
    override fun endSendVoice() {
        voiceSendingView!!.release()
        voiceSendingView!!.setVisibility(View.GONE)
        recorder.stopRecording()
        // Intervals below 1 or above 60 are rejected with a toast. For example, 0 is refused as
        // too short, 30 is sent, and 61 is refused as too long.
        if (recorder.getTimeInterval() < 1) {
            Toast.makeText(this, resources.getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show()
        } else if (recorder.getTimeInterval() > 60) {
            Toast.makeText(this, resources.getString(R.string.chat_audio_too_long), Toast.LENGTH_SHORT).show()
        } else {
            val message = VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath())
            mPresenter.sendMessage(message.message)
        }
    }

    /**
     * 取消发送语音.
     */
    override fun cancelSendVoice() {
    }

    /**
     * 发送视频消息.
     *
     * @param fileName 视频文件名
     */
    override fun sendVideo(fileName: String) {
        val msg = VideoMessage(fileName)
        mPresenter.sendMessage(msg.message)
    }

    override fun sending() {
        // Typing notices are sent only in one-to-one chats, as online messages.
        if (type == TIMConversationType.C2C) {
            val typing = CustomMessage(CustomMessage.Type.TYPING)
            mPresenter.sendOnlineMessage(typing.message)
        }
    }

    /**
     * 显示聊天草稿.
     *
     * @param draft 草稿
     */
    override fun showDraft(draft: TIMMessageDraft) {
        // The draft text is appended to whatever the input already holds.
        chatInput.getText().append(TextMessage.getString(draft.elems, this))
    }

    /**
     * 录制小视频.
     */
    override fun videoAction() {
        // The recorded video comes back under VIDEO_RECORD as paths plus a duration.
        startActivityForResult(Intent(this, TCVideoRecordActivity::class.java), VIDEO_RECORD)
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 设置当前会话的信息.
     */
    override fun setSubtitle(subTitle: String) {}

    /**
     * 用户资料刷新.
     *
     * @param timUserProfiles 用户列表
     */
    override fun updateUserAvatar(timUserProfiles: List<TIMUserProfile>?) {
        adapter.addUserProfileList(timUserProfiles)
        adapter.notifyDataSetChanged()
    }

    /**
     * 标题栏刷新.
     */
    override fun updateTitle(nickname: String?) {
        title = nickname
        titleStr = nickname
    }

    /**
     * 判断该id是否是当前聊天对象id.
     */
    override fun isPeerUser(imId: String): Boolean {
        // TextUtils.equals also compares null without throwing.
        return TextUtils.equals(imId, identifier)
    }

    /**
     * context menu菜单定义.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
        // The menu position indexes messageList directly. Item 1 deletes. Item 2 resends, shown
        // only for failed sends. Item 4 revokes, shown only for other own messages. Item 3 saves,
        // shown for images and files only.
        val adapterMenuInfo = menuInfo as AdapterView.AdapterContextMenuInfo
        val message = messageList[adapterMenuInfo.position]
        // 删除（所有消息）
        menu.add(0, 1, 0, getString(R.string.chat_del))

        if (message.isSendFail()) {
            // 重发
            menu.add(0, 2, 0, getString(R.string.chat_resend))
        } else if (message.getMessage().isSelf()) {
            // 撤回
            menu.add(0, 4, 0, getString(R.string.chat_pullback))
        }
        if (message is ImageMessage || message is FileMessage) {
            // 保存
            menu.add(0, 3, 0, getString(R.string.chat_save))
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val adapterMenuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val data = messageList[adapterMenuInfo.position]
        when (item.getItemId()) {
            1 -> {
                // The stored message is removed first, then the row at that position, and then the
                // list is redrawn.
                data.remove()
                messageList.removeAt(adapterMenuInfo.position)
                adapter.notifyDataSetChanged()
            }
            2 -> {
                // The failed entry is dropped from the list and the same TIMMessage is handed to
                // the presenter again. The list is not redrawn here.
                messageList.remove(data)
                mPresenter.sendMessage(data.getMessage())
            }
            3 -> data.save()
            4 -> mPresenter.revokeMessage(data.getMessage())
            else -> {
            }
        }
        // The base result is returned even when an item was handled.
        return super.onContextItemSelected(item)
    }

    /**
     * 拍照、选择照片、发送文件、录制视频后返回.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera result carries no path, so the photo is found through the saved
                // fileUri and sent to preview.
                fileUri?.run {
                    showImagePreview(path)
                }
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The album Uri is turned into a file path. A null path is ignored in
                // showImagePreview.
                showImagePreview(FileUtil.getFilePath(this, data.data))
            }
        } else if (requestCode == FILE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A picked file skips preview and goes straight through the checks in sendFile.
                sendFile(FileUtil.getFilePath(this, data!!.data))
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview returns the chosen path and whether the image is to be sent as the
                // original.
                val isOri = data!!.getBooleanExtra("isOri", false)
                val path = data.getStringExtra("path")
                val file = File(path)
                if (!file.exists()) {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show()
                    return
                }
                val options = BitmapFactory.Options()
                // Bounds-only decoding reads the image size without loading pixels. The file
                // counts as missing only if it is empty and has no width.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                if (file.length() == 0L && options.outWidth == 0) {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show()
                } else if (file.length() > 10 * 1024 * 1024) {
                    Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show()
                } else {
                    val msg = ImageMessage(path, isOri)
                    mPresenter.sendMessage(msg.message)
                }
            }
        } else if (requestCode == VIDEO_RECORD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val videoPath = data.getStringExtra("videoPath")
                val coverPath = data.getStringExtra("coverPath")
                // A missing duration extra defaults to 0.
                val duration = data.getLongExtra("duration", 0)
                val msg = UGCMessage(videoPath, coverPath, duration)
                mPresenter.sendMessage(msg.message)
            }
        }
    }

    /**
     * 图片预览.
     */
    private fun showImagePreview(path: String?) {
        // A path that could not be resolved ends here without a message.
        if (path == null) {
            return
        }
        val intent = Intent(this, ImagePreviewActivity::class.java)
        intent.putExtra("path", path)
        startActivityForResult(intent, IMAGE_PREVIEW)
    }

    /**
     * 发送文件.
     */
    private fun sendFile(path: String?) {
        if (path == null) {
            return
        }
        val file = File(path)
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show()
            return
        }
        // Files use the same 10485760-byte limit as images, checked after the existence test.
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show()
        } else {
            val msg = FileMessage(path)
            mPresenter.sendMessage(msg.message)
        }
    }
}
