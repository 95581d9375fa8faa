/*
 * Shows a user's profile page: a header with background image, avatar, nickname and signature, and
 * a pager with a single tab of that user's moments. The user ID and optional UserInfo come from
 * intent extras on first creation and from the saved-state bundle afterwards, and
 * onSaveInstanceState writes them back under the same keys. Each onResume asks the presenter to
 * reload the profile, and the presenter calls back updateUserInfoViews to redraw the header.
 * isMine compares the signed-in user with mUserId and decides whether the edit menu item or the
 * chat controls appear.
 */
package com.evvoria.ilocallife.ui.user

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.UserInfo
import com.evvoria.ilocallife.common.mvp.MVPBaseActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.im.ChatActivity
import com.evvoria.ilocallife.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.tencent.imsdk.TIMConversationType

class UserInfoActivity : MVPBaseActivity<UserInfoContract.View, UserInfoPresenter>(), UserInfoContract.View {

    companion object {
        /**
         * These keys serve both as intent extra names and as saved-state keys, so callers and
         * state restore must agree on them.
         */
        const val EXTRA_USER_ID = "userId"
        const val EXTRA_USER_INFO = "userInfo"
    }

    /**
     * Set in onCreate before initViews, and before onResume reads it.
     */
    private lateinit var mUserId: String
    /**
     * Stays null when the caller passes only an ID, so the header stays empty until the fetch in
     * onResume returns.
     */
    private var mUserInfo: UserInfo? = null

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter()
    }

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_user_info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means a fresh launch, so read the intent; otherwise restore what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            mUserId = intent.getStringExtra(EXTRA_USER_ID)
            mUserInfo = intent.getSerializableExtra(EXTRA_USER_INFO) as? UserInfo
        } else {
            mUserId = savedInstanceState.getString(EXTRA_USER_ID)
            mUserInfo = savedInstanceState.getSerializable(EXTRA_USER_INFO) as? UserInfo
        }

        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, so coming back from another screen
        // reloads the profile.
        mPresenter.fetchUserInfo(mUserId)
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.myActionBar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(false)
        }

        val fm = supportFragmentManager
        val adapter = FragmentPagerItemAdapter(fm,
            FragmentPagerItems.with(this)
                .add("发布", UserMomentsFragment::class.java, UserMomentsFragment.args(mUserId))
                .create()
        )

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = adapter

        val viewPagerTab = findViewById<SmartTabLayout>(R.id.tabs)
        viewPagerTab.setViewPager(viewPager)

        // For the user's own profile, the header is drawn at once from the signed-in cache, and
        // chat is hidden.
        if (isMine()) {
            if (UserInfoManager.getInstance().userInfo != null) {
                updateUserInfoViews(UserInfoManager.getInstance().userInfo!!)
            }

            findViewById<Button>(R.id.btnChat).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottomContainer).visibility = View.GONE
        } else if (mUserInfo != null) {
            mUserInfo?.also { user ->
                updateUserInfoViews(user)
            }

            findViewById<Button>(R.id.btnChat).visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(EXTRA_USER_ID, mUserId)
        outState.putSerializable(EXTRA_USER_INFO, mUserInfo)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true lets the menu show; its items are added in onPrepareOptionsMenu.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // onPrepareOptionsMenu can run many times, so clearing first keeps the edit item from
        // being added again on each pass.
        menu.clear()

        if (isMine()) {
            val item = menu.add(0, R.id.action_edit, 0, R.string.action_edit_user_info)
            item.setIcon(R.mipmap.ic_action_edit_white_24dp)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> {
                UINavUtils.gotoEditUserInfoActivity(this)
            }
            R.id.action_share -> {
                ToastUtils.showMessageShort("分享")
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

        // Every item is reported as handled, including those passed to super.
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnChat -> if (UserInfoManager.login(this)) {
                // 会话对象标识："i" + 用户 ID。A visitor is asked to sign in first.
                val identifier = "i$mUserId"
                ChatActivity.navToChat(this, identifier, TIMConversationType.C2C)
            }
            else -> {
            }
        }
    }

    override fun updateUserInfoViews(userInfo: UserInfo) {
        // 显示首页背景图片。
        val homeBackgroundUrl = userInfo.homeBackground
        // The same drawable serves as placeholder and error image, so a missing or failed URL
        // still shows the default background.
        val options = RequestOptions()
            .placeholder(R.drawable.profile_background)
            .error(R.drawable.profile_background)
            .dontAnimate()
        Glide.with(this)
            .load(homeBackgroundUrl)
            .apply(options)
            .into(findViewById<ImageView>(R.id.ivHomeBackground))

        // 显示头像。
        val avatarUrl = userInfo.avatar
        val options2 = RequestOptions()
            .placeholder(R.mipmap.ic_default_avatar)
            .error(R.mipmap.ic_default_avatar)
        Glide.with(this)
            .load(avatarUrl)
            .apply(options2)
            .into(findViewById<RoundedImageView>(R.id.ivAvatar))

        findViewById<TextView>(R.id.tvNickname).text = userInfo.name
        findViewById<TextView>(R.id.tvSelfSign).text = userInfo.selfSign

        // 如果是自己用户信息变更，需要更新缓存的用户数据。
        val userId = userInfo.userId
        // Keeps the signed-in cache current: for example, if the cached user has ID 42 and the
        // fetched user has ID 42, the fetched data replaces the cache, and isMine below reads the
        // new value.
        if (UserInfoManager.getInstance().userInfo != null && userId == UserInfoManager.getInstance().userInfo!!.userId) {
            UserInfoManager.getInstance().userInfo = userInfo
        }

        // Visibility is recomputed on each update, because isMine depends on the cache, which may
        // have changed since initViews.
        if (isMine()) {
            findViewById<Button>(R.id.btnChat).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottomContainer).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btnChat).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottomContainer).visibility = View.VISIBLE
        }
    }

    private fun isMine(): Boolean {
        // Compares IDs as strings: a cached userId of 42 becomes "42" and matches mUserId "42".
        // With no signed-in user, the result is false.
        return UserInfoManager.getInstance().userInfo != null && TextUtils.equals(
            UserInfoManager.getInstance().userInfo!!.userId.toString(),
            mUserId
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Inflates item_help_comment for each row; the count is fixed at ten, and rows are shown as
     * inflated.
     */
    class HelpCommentAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_help_comment, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        }

        override fun getItemCount(): Int {
            return 10
        }
    }
}
