/*
 * Shows the detail screen for one moment. On creation it asks the presenter for the moment and for
 * the first page of comments. The presenter's callbacks (updateMomentViews, updateCommentListView,
 * addCommentView, updatePraiseCountViews and others) fill in the views, and user actions (comment,
 * reply, praise, report, delete) go back through the presenter. Two fields carry shared state:
 * mMoment, which stays null until loaded and gates the owner menu, counts, comment and praise; and
 * mReplyComment, which switches sending between a top-level comment and a reply. More comments
 * load through an OnScrollLoadListener attached to the outer scroll view and shown as the comment
 * list's footer row.
 */
package com.evvoria.ilocallife.ui.moment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.bean.moment.MomentComment
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.moment.scrollload.OnScrollLoadListener
import com.evvoria.ilocallife.util.DateTimeUtils
import com.evvoria.ilocallife.util.StringUtils
import com.evvoria.ilocallife.util.ToastUtils
import com.evvoria.ilocallife.util.image.LoadImageUtils
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import com.evvoria.ilocallife.widget.recyclerview.layoutmanager.SpacesItemDecoration

import kotlinx.android.synthetic.main.activity_moment_detail.*
import kotlinx.android.synthetic.main.item_moment_comment.view.*
import kotlinx.android.synthetic.main.item_post_image.view.*

class MomentDetailActivity : MVPActionBarActivity<MomentDetailContract.View, MomentDetailPresenter>(), MomentDetailContract.View {

    // Read from the intent extra in onCreate before either fetch is issued; report and delete use
    // it directly, so they do not need the loaded moment.
    private lateinit var mMomentId: String

    // Null until updateMomentViews runs; while null, the non-owner menu is shown and the comment
    // and praise clicks send nothing, since both go through mMoment?.apply.
    private var mMoment: Moment? = null
    // When set, the send button posts a reply to this comment instead of a top-level comment; set
    // by tapping a comment row and cleared by resetCommentViews or by the rapid-backspace
    // listener.
    private var mReplyComment: MomentComment? = null

    // Kept so an open dialog can be dismissed before another is shown and when the activity is
    // destroyed.
    private var mDeleteDialog: AlertDialog? = null


    private lateinit var mImageAdapter: ImageAdapter
    private lateinit var mCommentAdapter: CommentAdapter
    private lateinit var mCommentLoadListener: OnScrollLoadListener

    // Fires after rapid backspaces on an empty input and returns the box to top-level comment
    // mode, so the next send is no longer a reply.
    private val mDoubleBackListener = object : OnDoubleBackSpaceListener() {
        override fun onDoubleBackSpace(view: View) {
            edtComment.hint = resources.getString(R.string.moment_comment_hint)
            mReplyComment = null
        }
    }

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_moment_detail)
    }

    @SuppressLint("RestrictedApi")
    override fun createPresenter() = MomentDetailPresenter()

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        setShowContentLoading(true)
        super.onCreate(savedInstanceState)
        mMomentId = intent.getStringExtra(EXTRA_MOMENT_ID)

        setTitle("瞬间详情")

        initViews()

        // Both requests are independent; the comment fetch passes true here and false for the
        // later pages requested by the scroll-load listener.
        mPresenter?.fetchMoment(mMomentId)
        mPresenter?.fetchComments(mMomentId, true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything; the items are inflated in onPrepareOptionsMenu.
        return true

    }

    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt every time it is prepared (updateMomentViews invalidates it), because
        // ownership depends on mMoment, which loads later. Until it loads, the non-owner menu is used.
        menu.clear()
        if (isMine()) {
            menuInflater.inflate(R.menu.menu_moment_self, menu)
        } else {
            menuInflater.inflate(R.menu.menu_moment, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun isMine(): Boolean {
        val userInfo = UserInfoManager.getInstance().userInfo
        // False while the moment is not loaded; with no logged-in user the id compared is 0L, so
        // only a moment whose userId is 0 would count as owned.
        return mMoment != null && (userInfo?.userId ?: 0L) == mMoment?.userId
    }

    // Report and delete are consumed here and return true; any other item, such as the home
    // button, is passed to the base class.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_report_moment -> {
                UINavUtils.navToReportMoment(this, mMomentId)
            }

            R.id.action_delete_moment -> {
                showDeleteAlertDialog()
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    override fun onDestroy() {
        // Dismissing here keeps the delete dialog's window from outliving the activity.
        dismissDeleteAlertDialog()
        super.onDestroy()
    }

    private fun initViews() {
        // Each scroll-load event requests the next page of comments with false; the complete and
        // no-more callbacks take no action.
        mCommentLoadListener = OnScrollLoadListener()
        mCommentLoadListener.setOnScrollLoadChangedListener(object : OnScrollLoadListener.OnScrollLoadChangedListener {
            override fun onScrollLoad() {
                mPresenter?.fetchComments(mMomentId, false)
            }

            override fun onCompleteScrollLoad() {
            }

            override fun onNoMoreData() {
            }
        })

        // 构造图片列表的Adapter
        mImageAdapter = ImageAdapter()
        mImageAdapter.setPreviewClickListener(View.OnClickListener {
            if (it == null) return@OnClickListener
            // Position of the tapped image within the grid, found from the clicked view itself,
            // because all image views share one listener; it falls back to 0 if the view is not in
            // the list.
            val position = images.findContainingViewHolder(it)?.adapterPosition ?: 0

            // Every image in adapter order is handed to the gallery, which opens at the tapped
            // position.
            val images: MutableList<Uri> = ArrayList()
            mImageAdapter.dataSet.forEach {
                images.add(LoadImageUtils.getImageUri(it.imageUrl))
            }
            ImageGalleryActivity.navTo(this, position, images)
        })
        images.adapter = mImageAdapter
        // Both lists have nested scrolling turned off so they scroll with scvContent, whose scroll
        // listener drives comment loading.
        images.isNestedScrollingEnabled = false
        // 构造图片列表的分隔线
        val imageSpacing = resources.getDimensionPixelSize(R.dimen.dp_3)
        val itemDecoration = SpacesItemDecoration(3, imageSpacing, false)
        images.addItemDecoration(itemDecoration)

        // 构造评论列表的Adapter
        mCommentAdapter = CommentAdapter(mCommentLoadListener)
        // Rows tapped while their position is unknown are ignored; otherwise the tapped comment
        // becomes the reply target, the hint shows its author's name and the keyboard opens.
        mCommentAdapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener(rcvComments) {
            override fun onItemClick(v: View?, position: Int) {
                if (position == RecyclerView.NO_POSITION) return
                mReplyComment = mCommentAdapter.getItem(position)
                edtComment.hint = "回复：${mReplyComment?.userName}"
                showKeyboardView()
            }
        })
        rcvComments.adapter = mCommentAdapter
        rcvComments.isNestedScrollingEnabled = false
        // 构造评论列表的分隔线
        val itemDecoration2 = DividerItemDecoration(context, RecyclerView.VERTICAL, R.color.comment_divider_line_color)
        itemDecoration2.setHeight(resources.getDimensionPixelSize(R.dimen.common_divider_height))
        itemDecoration2.setHeaderDividersEnabled(true)
        itemDecoration2.setFooterDividersEnabled(false)
        rcvComments.addItemDecoration(itemDecoration2)

        edtComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text enables the button, whitespace included; the content is
                // checked again on click with isValidContent.
                btnComment.isEnabled = !(s == null || s.isEmpty())
            }
        })
        // Only a delete key on an already empty field counts toward clearing the reply target;
        // returning false leaves normal key handling to the EditText.
        edtComment.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (edtComment.text.toString().isEmpty()) {
                    mDoubleBackListener.onBackSpace(edtComment)
                }
            }
            false
        }

        scvContent.setOnScrollChangeListener(mCommentLoadListener)
        // Pull-to-refresh is disabled, and if it fires, the listener only hides the spinner after
        // 500 ms without reloading any data.
        srlContent.isEnabled = false
        srlContent.setOnRefreshListener(object : android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                srlContent.postDelayed(object : Runnable {
                    override fun run() {
                        srlContent.isRefreshing = false
                    }
                }, 500)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnComment -> {
                val content = edtComment.text.toString()
                // Invalid content shows a toast. Valid content is trimmed and then sent either as
                // a top-level comment or as a reply that carries the target comment's id and
                // author id.
                if (StringUtils.isValidContent(content)) {
                    val sendContent = StringUtils.trimContent(content)
                    mMoment?.apply {
                        if (mReplyComment == null) {
                            mPresenter?.commentMoment(getDynId().toString(), getUserId().toString(), sendContent)
                        } else {
                            mPresenter?.replyComment(getDynId().toString(), getUserId().toString(), mReplyComment?.commentId.toString(), mReplyComment?.userId.toString(), sendContent)
                        }
                    }
                } else {
                    ToastUtils.showMessageShort("评论内容不能为空")
                }
            }

            R.id.praise -> {
                mMoment?.apply {
                    // A praised moment is un-praised, any other praised.
                    mPresenter?.praiseMoment(getDynId().toString(), getUserId().toString(), !isPraised())
                }
            }

            else -> {
                super.onClick(v)
            }
        }
    }

    override fun updateMomentViews(moment: Moment) {
        // The menu is invalidated after mMoment is stored, so onPrepareOptionsMenu can rebuild it
        // with the owner check.
        mMoment = moment
        invalidateOptionsMenu()

        LoadImageUtils.loadAvatar(avatar, moment.userAvatar)
        name.text = moment.userName
        time.text = DateTimeUtils.formatMessageLastTime(moment.gmtModified)
        // Empty or null content hides the view entirely rather than leaving a blank line; the
        // address below is handled the same way.
        if (moment.content.isNullOrEmpty()) {
            content.text = ""
            content.visibility = View.GONE
        } else {
            content.text = moment.content
            content.visibility = View.VISIBLE
        }
        mImageAdapter.setDataSet(moment.images)
        mImageAdapter.notifyDataSetChanged()

        if (moment.address.isNullOrEmpty()) {
            tvAddress.text = ""
            tvAddress.visibility = View.GONE
        } else {
            tvAddress.text = moment.address
            tvAddress.visibility = View.VISIBLE
        }

        comment.text = StringUtils.formatSocialCount(moment.replyNum)
        praise.text = StringUtils.formatSocialCount(moment.praiseNum)

        updatePraiseViews(moment.isPraised)

    }

    override fun updateCommentListView(comments: List<MomentComment>, isPullDown: Boolean, isNoMore: Boolean) {
        // The load listener is updated before rows are added. Received comments are always
        // appended to the existing list, and isPullDown is not read here.
        mCommentLoadListener.setNoMoreData(isNoMore)
        mCommentLoadListener.completeScrollLoad()
        mCommentAdapter.addCollection(comments)
        mCommentAdapter.notifyDataSetChanged()
    }

    override fun addCommentView(comment: MomentComment) {
        // The new comment goes to the end of the list, and the reply count is raised locally, so 9
        // replies become 10 without refetching the moment.
        mCommentAdapter.add(comment)
        mCommentAdapter.notifyDataSetChanged()
        mMoment?.apply {
            setReplyNum(getReplyNum() + 1)
            this@MomentDetailActivity.comment.text = StringUtils.formatSocialCount(getReplyNum())
        }
    }

    // Returns the input to its resting state: keyboard hidden, text cleared, default hint restored
    // and reply target dropped.
    override fun resetCommentViews() {
        hideKeyboardView()
        edtComment.text.clear()
        edtComment.hint = resources.getString(R.string.moment_comment_hint)
        mReplyComment = null
    }

    // Ends a scroll load without adding rows, updating only the no-more flag.
    override fun completeRefreshComment(isPullDown: Boolean, isNoMore: Boolean) {
        mCommentLoadListener.setNoMoreData(isNoMore)
        mCommentLoadListener.completeScrollLoad()
    }

    override fun navBack() {
        finish()
    }

    private fun hideKeyboardView() {
        // Nothing is hidden unless some view has focus, because the focused view's window token is
        // needed.
        currentFocus?.apply {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //隐藏键盘
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun showKeyboardView() {
        edtComment.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //强制显示键盘
        imm.showSoftInput(edtComment, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun dismissDeleteAlertDialog() {
        mDeleteDialog?.dismiss()
        mDeleteDialog = null
    }

    private fun showDeleteAlertDialog() {
        // Any earlier dialog is dismissed first, so at most one delete dialog is held.
        dismissDeleteAlertDialog()
        mDeleteDialog = AlertDialog.Builder(this)
                .setTitle("删除动态")
                .setMessage("删除瞬间后无法恢复，确认删除吗？")
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                })
                .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    mPresenter?.deleteMoment(mMomentId)
                })
                .create()
        mDeleteDialog?.show()
    }

    // The icon is updated even if the moment is not loaded. The stored count is then adjusted by
    // one and floored at zero: 5 becomes 6 on praise, and 0 stays 0 on un-praise.
    override fun updatePraiseCountViews(praise: Boolean) {
        updatePraiseViews(praise)

        mMoment?.apply {
            setPraised(praise)
            if (praise) {
                setPraiseNum(getPraiseNum() + 1)
            } else {
                setPraiseNum(Math.max(0, getPraiseNum() - 1))
            }

            this@MomentDetailActivity.praise.text = StringUtils.formatSocialCount(getPraiseNum())
        }
    }

    // Only the left drawable changes; the count text is set elsewhere.
    override fun updatePraiseViews(praise: Boolean) {
        if (praise) {
            this@MomentDetailActivity.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_moment_good_checked, 0, 0, 0)
        } else {
            this@MomentDetailActivity.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_moment_good_normal, 0, 0, 0)
        }
    }

    // Uses one layout for every image, and all image views share the preview listener, which works
    // out the tapped position on its own.
    class ImageAdapter : RecyclerBaseAdapter<Moment.ImageBean>() {
        var addOnClickListener: View.OnClickListener? = null
        private var mPreviewClickListener: View.OnClickListener? = null

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_post_image
        }

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders are recycled, so the previous picture is cleared before the new one loads.
            holder.itemView.image.setImageResource(0)
            holder.itemView.image.setOnClickListener(mPreviewClickListener)
            val context = holder.itemView.context
            LoadImageUtils.loadImage(context, holder.itemView.image, getItem(position).imageUrl, holder.itemView.image.measuredWidth, holder.itemView.image.measuredHeight)
        }

        fun setPreviewClickListener(previewClickListener: View.OnClickListener) {
            mPreviewClickListener = previewClickListener
        }
    }

    // Adds one footer row after the comments, with view type -1, bound to the scroll-load
    // listener. For example, 4 comments give 5 rows, and position 4 is the footer; an empty list
    // shows no footer.
    class CommentAdapter(private val scrollLoadHelper: OnScrollLoadListener) : RecyclerBaseAdapter<MomentComment>() {
        override fun getItemViewType(position: Int): Int {
            // The base count is the number of comments, so the position equal to it is the footer.
            if (position == super.getItemCount()) {
                return -1
            }
            return 0
        }

        override fun getItemCount(): Int {
            val count = super.getItemCount()
            return if (count == 0) 0 else count + 1
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return if (viewType == -1) R.layout.item_moment_load_more else R.layout.item_moment_comment
        }

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            // The footer uses the load-more holder from MomentsFragment; comment rows use the
            // plain ViewHolder.
            return if (viewType != -1) ViewHolder(itemView) else MomentsFragment.MoreViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) != -1) {
                val comment = getItem(position)
                holder.itemView.name.text = comment.userName
                LoadImageUtils.loadAvatar(holder.itemView.avatar, comment.userAvatar)
                holder.itemView.time.text = DateTimeUtils.formatMessageLastTime(comment.gmtModified)
                holder.itemView.comment.text = comment.content
                holder.itemView.setOnClickListener(mOnItemClickListener)

                val commentSpan = SpannableStringBuilder()
                // For replies, the prefix "回复", the replied-to name and "：" are drawn in grey over
                // the range 0 to 3 plus the name's length; for example, a 4-character name gives
                // 0..7. The content follows uncolored and replaces the text set above.
                if (StringUtils.isValidId(comment.replyUserId)) {
                    commentSpan.append("回复")
                    commentSpan.append(comment.replyUserName)
                    commentSpan.append("：")
                    commentSpan.setSpan(ForegroundColorSpan(Color.parseColor("#8A8A8A")), 0, 3 + comment.replyUserName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                commentSpan.append(comment.content)
                holder.itemView.comment.text = commentSpan
            } else {
                (holder as MomentsFragment.MoreViewHolder).onScrollLoadChanged(scrollLoadHelper)
            }
        }
    }

    // Counts backspace presses in a window that starts at the first press. A press more than 200
    // ms after that start resets the count to 1 and starts a new window. Presses at 0, 80 and 150
    // ms reach 3, fire the callback and reset the count to 0, while presses at 0, 150 and 250 ms
    // start over at 250.
    internal abstract class OnDoubleBackSpaceListener {

        companion object {
            const val TIME_INTERVAL = 200 //连续点击的时间段
            const val DEL_COUNT = 3 //连续点击次数
        }

        private var lastBackTime: Long = 0 //记录上次点击的时间
        private var count: Int = 0

        fun onBackSpace(view: EditText) {
            val currentTime = SystemClock.elapsedRealtime()

            if (currentTime - lastBackTime > TIME_INTERVAL) {
                count = 1
                lastBackTime = currentTime
            } else {
                count++
                if (count >= DEL_COUNT) {
                    onDoubleBackSpace(view)
                    count = 0
                }
            }
        }

        abstract fun onDoubleBackSpace(view: View)
    }

    companion object {
        /**
         * Intent extra key holding the moment id, read in onCreate.
         */
        const val EXTRA_MOMENT_ID = "momentId"
    }
}
