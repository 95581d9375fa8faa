/*
 * Shows one user's moments as a paged list. onCreate takes the user id from the arguments unless
 * state is being restored, and onActivityCreated builds the list and requests the first page.
 * Scrolling to the end requests the next page. The presenter answers through
 * updateMomentsListView, which either replaces the rows on a pull-down or appends them. It marks
 * the scroll listener as having no more data when an appended page is empty. MomentAdapter adds a
 * trailing load-more row after the moments and gives each moment a nested image list with its own
 * adapter.
 */
package com.evvoria.ilocallife.ui.user

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.moment.MomentsFragment
import com.evvoria.ilocallife.ui.moment.scrollload.OnScrollLoadListener
import com.evvoria.ilocallife.util.StringUtils
import com.evvoria.ilocallife.util.image.LoadImageUtils
import com.evvoria.ilocallife.widget.SquareImageView
import com.evvoria.ilocallife.widget.recyclerview.NestedItemClickListener
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import com.evvoria.ilocallife.widget.recyclerview.layoutmanager.SpacesItemDecoration
import com.evernote.android.state.State
import kotlinx.android.synthetic.main.fragment_user_moments.*

class UserMomentsFragment : MVPBaseFragment<UserMomentsContract.View, UserMomentsPresenter>(), UserMomentsContract.View {

    // Set in initViews, so it must not be touched before onActivityCreated has run.
    private lateinit var mMomentAdapter: UserMomentsFragment.MomentAdapter

    private lateinit var mOnScrollLoadListener: OnScrollLoadListener

    // Saved and restored by the generated state saver. On a fresh start onCreate fills it from the
    // arguments instead, so it is initialised before the first fetch either way.
    @State
    lateinit var mUserId: String

    companion object {
        const val EXTRA_USER_ID = "userId"

        /**
         * Builds the arguments that onCreate reads back under EXTRA_USER_ID.
         */
        fun args(userId: String): Bundle {
            return Bundle().apply { putString(EXTRA_USER_ID, userId) }
        }
    }

    override fun createContentView(parent: ViewGroup?): View {
        return inflateContentView(R.layout.fragment_user_moments)
    }

    override fun createPresenter(): UserMomentsPresenter {
        return UserMomentsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // A missing argument or null arguments yields an empty string rather than leaving the
            // lateinit field unset.
            mUserId = arguments?.getString(EXTRA_USER_ID, "") ?: ""
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initViews()

        // The first fetch passes true, and the scroll-load callback in initViews passes false for
        // later pages.
        mPresenter.fetchMoments(mUserId, true)
    }

    private fun initViews() {
        mOnScrollLoadListener = OnScrollLoadListener()
        // Only onScrollLoad does work, requesting the next page for the same user.
        mOnScrollLoadListener.setOnScrollLoadChangedListener(object : OnScrollLoadListener.OnScrollLoadChangedListener {
            override fun onScrollLoad() {
                mPresenter.fetchMoments(mUserId, false)
            }

            override fun onCompleteScrollLoad() {
            }

            override fun onNoMoreData() {
            }
        })
        mMomentAdapter = MomentAdapter(mOnScrollLoadListener)

        // Taps on the comment, share or content views are ignored. Any other tapped view opens the
        // detail of the moment at that position, using its dynId.
        mMomentAdapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener(rcvDataList) {
            override fun onItemClick(v: View?, position: Int) {
                when (v?.id) {
                    R.id.comment, R.id.share, R.id.content -> {

                    }
                    else -> {
                        UINavUtils.navToMomentDetail(context, mMomentAdapter.getItem(position).dynId.toString())
                    }
                }
            }
        })

        rcvDataList.adapter = mMomentAdapter
        // Lets the listener notice when the list reaches its end and fire onScrollLoad.
        rcvDataList.addOnScrollListener(mOnScrollLoadListener)
        // Header and footer dividers are off, and the height comes from a dimension resource.
        rcvDataList.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL, R.color.divider_line_color).apply {
            this.setHeight(resources.getDimensionPixelSize(R.dimen.common_divider_height))
            this.setHeaderDividersEnabled(false)
            this.setFooterDividersEnabled(false)
        })
    }

    // completeScrollLoad runs first on every path, so a pending load is always ended. For example,
    // with 10 rows shown, appending a page of 5 gives 15 moments plus the footer, 16 items.
    // Appending an empty page keeps 10 and only refreshes the footer row.
    override fun updateMomentsListView(moments: List<Moment>?, isPullDown: Boolean) {
        mOnScrollLoadListener.completeScrollLoad()

        // A null list is treated as zero moments.
        val moreSize = moments?.size ?: 0
        if (isPullDown) {
            mMomentAdapter.clear()
            // A pull-down resets the no-more-data flag, so paging can resume after an earlier
            // empty page.
            mOnScrollLoadListener.setNoMoreData(false)
            mOnScrollLoadListener.completeScrollLoad()
            if (moreSize > 0) {
                mMomentAdapter.addCollection(moments)
            }
            notifyDataSetChanged()
        } else if (moreSize == 0) {
            mOnScrollLoadListener.setNoMoreData(true)
            mOnScrollLoadListener.completeScrollLoad()
            mMomentAdapter.notifyNoMoreItemChanged()
        } else {
            mOnScrollLoadListener.setNoMoreData(false)
            mOnScrollLoadListener.completeScrollLoad()
            mMomentAdapter.addCollection(moments)
            notifyDataSetChanged()
        }
    }

    private fun notifyDataSetChanged() {
        mMomentAdapter.notifyDataSetChanged()
    }

    override fun completeRefresh() {
    }

    class MomentAdapter(private val scrollLoadHelper: OnScrollLoadListener) : RecyclerBaseAdapter<Moment>() {

        /**
         * With 10 moments, positions 0 to 9 are type 0 and position 10 is the load-more row.
         */
        override fun getItemViewType(position: Int): Int {
            // -1 marks the trailing load-more item
            return if (position == super.getItemCount()) {
                -1
            } else {
                0
            }
        }

        override fun getItemCount(): Int {
            val count = super.getItemCount()
            // The footer appears only when at least one moment exists, so an empty list shows no
            // load-more row.
            return if (count == 0) {
                0
            } else {
                count + 1
            }
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return if (viewType == -1) {
                R.layout.item_moment_load_more
            } else {
                R.layout.item_user_moment
            }
        }

        /**
         * The spacing decoration is added when a holder is created rather than when it is bound,
         * so rebinding a recycled row does not stack spacing.
         */
        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType != -1) {
                ViewHolder(itemView).apply {
                    val resources = this.itemView.resources
                    val spanCount = 3 // 3 columns per row
                    val spacing = resources.getDimensionPixelSize(R.dimen.dp_3)
                    val spacingInRcv = false

                    val decoration = SpacesItemDecoration(spanCount, spacing, spacingInRcv)
                    this.itemView.findViewById<RecyclerView>(R.id.images).addItemDecoration(decoration)
                }
            } else {
                MomentsFragment.MoreViewHolder(itemView)
            }
        }

        /**
         * Moment rows get their text, images and counts. The footer row is handed the scroll
         * listener so it can reflect the loading or no-more-data state.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type != -1) {
                val item = getItem(position)
                with(holder.itemView) {
                    // The content view is collapsed when there is no text, so the row leaves no
                    // empty gap.
                    if (item.content.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.content).text = ""
                        findViewById<TextView>(R.id.content).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.content).text = item.content
                        findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                    }
                    // A fresh image adapter is created on each bind, so a recycled row never shows
                    // the previous moment's images.
                    val adapter = MomentImageAdapter()
                    adapter.setDataSet(item.images)
                    findViewById<RecyclerView>(R.id.images).apply {
                        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                        isNestedScrollingEnabled = false
                        this.adapter = adapter
                        // Added at a holder's first bind only (tagged), so a recycled row keeps one
                        // listener.
                        if (tag == null) {
                            tag = holder
                            addOnItemTouchListener(object : NestedItemClickListener(this) {
                                override fun onClick(v: View?): Boolean {
                                    // Taps outside an image item are routed to the row's click
                                    // listener.
                                    mOnItemClickListener.onClick(v)
                                    return true
                                }

                                override fun onItemClick(view: View?, position: Int) {
                                    val adapterPosition = mOnItemClickListener.getViewAdapterPosition(view)
                                    // The gallery opens this list's moment at the row's position, at
                                    // the tapped image's index within that moment.
                                    ImageGalleryActivity.navTo(context, position, getItem(adapterPosition).images.map { LoadImageUtils.getImageUri(it.imageUrl) })
                                }

                                override fun onItemLongClick(view: View?, position: Int) {
                                }
                            })
                        }
                    }
                    // Reply and praise counts are shown through the shared social-count formatter.
                    findViewById<TextView>(R.id.comment).text = StringUtils.formatSocialCount(item.replyNum)
                    findViewById<TextView>(R.id.praise).text = StringUtils.formatSocialCount(item.praiseNum)

                    // The whole row forwards clicks to the listener, which then decides by view
                    // id.
                    setOnClickListener(mOnItemClickListener)
                }
            } else {
                (holder as MomentsFragment.MoreViewHolder).onScrollLoadChanged(scrollLoadHelper)
            }
        }

        /**
         * itemCount includes the footer, so itemCount - 1 is the load-more row. With 10 moments
         * that is position 10, and with no moments nothing is notified.
         */
        fun notifyNoMoreItemChanged() {
            if (itemCount > 0) {
                notifyItemChanged(itemCount - 1)
            }
        }
    }

    // Binds the images of one moment into the nested list inside a moment row.
    class MomentImageAdapter : RecyclerBaseAdapter<Moment.ImageBean>() {

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)

            with(holder.itemView) {
                // The load is deferred to a later message on the UI thread, so the measured width
                // and height passed as the target size are read after layout rather than at bind
                // time.
                findViewById<SquareImageView>(R.id.image).post {
                    LoadImageUtils.loadImage(
                            context,
                            findViewById<SquareImageView>(R.id.image),
                            item.imageUrl,
                            findViewById<SquareImageView>(R.id.image).measuredWidth,
                            findViewById<SquareImageView>(R.id.image).measuredHeight)
                }
            }
        }

        /**
         * Every image uses the same item layout, so viewType is ignored.
         */
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_moment_image
        }
    }
}
