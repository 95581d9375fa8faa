/*
 * Shows a paged list of moments with pull-to-refresh and load-on-scroll, and passes map positions
 * on to the presenter's nearby help search. The presenter fetches pages and reports back through
 * updateMomentsListView, completeRefresh and completeScrollLoad. On a pull-down
 * updateMomentsListView replaces the list; otherwise it appends to it. OnScrollLoadListener's
 * loading and noMore flags drive a footer row that MomentAdapter adds after the last moment. The
 * page memo helper and the moment list are saved with the fragment's state, and EventBus carries
 * image taps from the nested grids back here and help lists out as HelpListEvent.
 */
package com.evvoria.ilocallife.ui.moment

import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.amap.api.maps.model.LatLng
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.HelpListEvent
import com.evvoria.ilocallife.bean.ImageClickEvent
import com.evvoria.ilocallife.bean.memo.PageMemoHelper
import com.evvoria.ilocallife.bean.moment.Moment
import com.evvoria.ilocallife.common.activity.ImageGalleryActivity
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.moment.scrollload.BaseMoreHolder
import com.evvoria.ilocallife.ui.moment.scrollload.OnScrollLoadListener
import com.evvoria.ilocallife.util.DateTimeUtils
import com.evvoria.ilocallife.util.StringUtils
import com.evvoria.ilocallife.util.image.LoadImageUtils
import com.evvoria.ilocallife.widget.SquareImageView
import com.evvoria.ilocallife.widget.recyclerview.NestedItemClickListener
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import com.evvoria.ilocallife.widget.recyclerview.layoutmanager.SpacesItemDecoration
import com.evernote.android.state.State
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.activity_moments.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 瞬间列表
 */
class MomentsFragment : MVPBaseFragment<MomentsContract.View, MomentsPresenter>(), MomentsContract.View {

    /**
     * Saved and restored with the fragment's state, and created fresh only when there is no saved
     * state. It is handed to the presenter in onActivityCreated both on a first start and after a
     * restore.
     */
    @State
    lateinit var mPageMemoHelper: PageMemoHelper

    /**
     * True only when onActivityCreated found no saved state; it gates the first fetch, so a
     * restored fragment shows its saved list without loading it again.
     */
    private var isFirst = false

    private lateinit var mMomentAdapter: MomentAdapter

    /**
     * Passed to the adapter as its data set in initViews, and saved and restored with the
     * fragment's state.
     */
    @State
    lateinit var mMomentList: ArrayList<Moment>

    // 是否有更多数据,滑动加载
    lateinit var mOnScrollLoadListener: OnScrollLoadListener


    override fun createContentView(parent: ViewGroup?): View {
        return inflateContentView(R.layout.activity_moments)
    }

    override fun createPresenter(): MomentsPresenter {
        return MomentsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowLoading(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // No saved state means a first start, so the stored fields are created here; after a
        // restore they are expected to already hold the saved values.
        if (savedInstanceState == null) {
            mPageMemoHelper = PageMemoHelper()
            mMomentList = ArrayList()
            isFirst = true
        }
        // Must run before any fetch, because the presenter's callbacks use the lateinit adapter
        // and scroll listener that initViews creates.
        initViews()
        mPresenter.setPageMemoHelper(mPageMemoHelper)
        // true marks a pull-down, so the first page replaces whatever the list holds.
        if (isFirst) {
            mPresenter.fetchMoments(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only while the view exists, matching the unregister in onDestroyView;
        // onImageClick and onChangePosition get events only in between.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Handles the ImageClickEvent that MomentAdapter posts when an image in a moment's grid is
     * tapped. itemPosition picks the moment and imagePosition picks the image within it. Every
     * image URL of that moment becomes a Uri, so the gallery can page through all of them starting
     * at the tapped one. For example, tapping the third of five images opens a five-image gallery
     * at index 2.
     */
    @Subscribe
    fun onImageClick(event: ImageClickEvent) {
        val list = ArrayList<Uri>()
        val item = mMomentAdapter.getItem(event.itemPosition)
        for (bean in item.images) {
            list.add(LoadImageUtils.getImageUri(bean.imageUrl))
        }
        ImageGalleryActivity.navTo(context, event.imagePosition, list)
    }


    /**
     * A map centre posted before this tab was shown, such as the first fix, is taken from the
     * stored map position.
     */
    override fun onResume() {
        super.onResume()
        UserInfoManager.getInstance().mapPosition?.let { mPresenter.searchNearbyHelps(it.latitude, it.longitude) }
    }

    /**
     * Each map centre MainActivity posts while this tab is shown looks for help requests near it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangePosition(latlng: LatLng) {
        mPresenter.searchNearbyHelps(latlng.latitude, latlng.longitude)
    }

    /**
     * Markers are drawn by MainActivity, which takes the list as a HelpListEvent.
     */
    override fun refreshHelpMarkers(list: List<HelpInfo>) {
        EventBus.getDefault().post(HelpListEvent(list))
    }

    private fun initViews() {
        // When the listener signals a scroll load, the presenter is asked for the next page; false
        // means append rather than replace.
        mOnScrollLoadListener = OnScrollLoadListener().apply {
            setOnScrollLoadChangedListener(object : OnScrollLoadListener.OnScrollLoadChangedListener {
                override fun onScrollLoad() {
                    mPresenter.fetchMoments(false)
                }

                override fun onCompleteScrollLoad() {}

                override fun onNoMoreData() {}
            })
        }
        mMomentAdapter = MomentAdapter(mOnScrollLoadListener)
        mMomentAdapter.setDataSet(mMomentList)
        // The listener is bound to rcvDataList and dispatches on the clicked view's id; position
        // is the moment's row in the adapter.
        mMomentAdapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener(rcvDataList) {
            override fun onItemClick(v: View?, position: Int) {
                when (v?.id) {
                    R.id.userContainer -> UINavUtils.navToUserInfo(context, mMomentAdapter.getItem(position).userId.toString())
                    // An image click resolves two positions: the moment row from the outer list,
                    // and the tapped image from the inner images grid. If the view is not inside a
                    // grid holder, imagePosition falls back to NO_POSITION (-1).
                    R.id.image -> {
                        rcvDataList.findContainingViewHolder(v)?.let {
                            val imagePosition = it.itemView.findViewById<RecyclerView>(R.id.images).findContainingViewHolder(v)?.adapterPosition
                                    ?: RecyclerView.NO_POSITION
                            val list = ArrayList<Uri>()
                            val item = mMomentAdapter.getItem(position)
                            for (bean in item.images) {
                                list.add(LoadImageUtils.getImageUri(bean.imageUrl))
                            }
                            ImageGalleryActivity.navTo(context, imagePosition, list)
                        }
                    }
                    R.id.praise -> {
                    }
                    else -> UINavUtils.navToMomentDetail(context, mMomentAdapter.getItem(position).dynId.toString())
                }
            }
        })
        rcvDataList.adapter = mMomentAdapter
        // The same listener holds the footer's flags and also serves as the list's scroll
        // listener, which is how scrolling reaches onScrollLoad.
        rcvDataList.addOnScrollListener(mOnScrollLoadListener)
        val itemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL, R.color.divider_line_color)
        itemDecoration.setHeight(resources.getDimensionPixelSize(R.dimen.common_divider_height))
        rcvDataList.addItemDecoration(itemDecoration)
        srlContent.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // true means pull-down, so updateMomentsListView clears the list before adding the
                // returned page.
                mPresenter.fetchMoments(true)
            }
        })
    }

    private fun notifyDataSetChanged() {
        mMomentAdapter.notifyDataSetChanged()
    }


    /**
     * Applies a fetched page. A pull-down clears the adapter, turns scroll loading back on and
     * adds the page if it has any items. An append with a null or empty page sets noMore and
     * redraws only the footer; a non-empty page is appended and clears noMore. For example, after
     * 20 moments an append that returns 0 leaves 20 rows plus a footer saying there is no more
     * data.
     */
    override fun updateMomentsListView(moments: List<Moment>?, isPullDown: Boolean) {
        mOnScrollLoadListener.completeScrollLoad()
        // A null page counts as empty, so the !! calls below are reached only when size > 0.
        val size = moments?.size ?: 0
        if (isPullDown) {
            mMomentAdapter.clear()
            mOnScrollLoadListener.setNoMoreData(false)
            mOnScrollLoadListener.completeScrollLoad()
            if (size > 0)
                mMomentAdapter.addCollection(moments!!)
            notifyDataSetChanged()
        } else {
            if (size == 0) {
                mOnScrollLoadListener.setNoMoreData(true)
                mOnScrollLoadListener.completeScrollLoad()
                mMomentAdapter.notifyNoMoreItemChanged()
            } else {
                mOnScrollLoadListener.setNoMoreData(false)
                mOnScrollLoadListener.completeScrollLoad()
                mMomentAdapter.addCollection(moments!!)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Stops the swipe-refresh spinner. This is kept apart from updateMomentsListView, so the
     * spinner stays until this method is called.
     */
    override fun completeRefresh() {
        srlContent.isRefreshing = false
    }

    /**
     * Sets noMore and ends the loading state without touching the data, then redraws the footer so
     * its text follows the new flag.
     */
    override fun completeScrollLoad(isNoMore: Boolean) {
        mOnScrollLoadListener.setNoMoreData(isNoMore)
        mOnScrollLoadListener.completeScrollLoad()
        mMomentAdapter.notifyNoMoreItemChanged()
    }

    /**
     * Adds one footer row (view type -1) after the moments, bound from scrollLoadHelper's loading
     * and noMore flags.
     */
    class MomentAdapter(private val scrollLoadHelper: OnScrollLoadListener) : RecyclerBaseAdapter<Moment>() {

        override fun getItemCount(): Int {
            // A footer is added only when there is at least one moment: 0 moments give 0 rows, and
            // 10 moments give 11.
            return super.getItemCount().let { if (it == 0) 0 else it + 1 }
        }

        override fun getItemViewType(position: Int): Int {
            // super.getItemCount() is the moment count, so the footer sits just past the last
            // moment, e.g. at position 10 when there are 10 moments.
            return if (position == super.getItemCount()) -1 else 0
        }

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                -1 -> {
                    MoreViewHolder(itemView)
                }
                else -> MomentViewHolder(itemView).apply {
                    val space = itemView.resources.getDimensionPixelSize(R.dimen.dp_3)
                    // The spacing decoration is added once, when the holder is created, and not at
                    // bind time, so recycled rows do not stack extra spacing.
                    val itemDecoration = SpacesItemDecoration(3, space, false)
                    itemView.findViewById<RecyclerView>(R.id.images).addItemDecoration(itemDecoration)
                }
            }
        }

        /**
         * The layout follows getItemViewType: the footer gets the load-more layout and moment rows
         * get the moment layout.
         */
        override fun getItemLayoutId(viewType: Int): Int {
            return if (viewType == -1) R.layout.item_moment_load_more else R.layout.item_moment
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) != -1) {
                val item = getItem(position)
                holder.itemView.findViewById<RoundedImageView>(R.id.avatar).let {
                    LoadImageUtils.loadAvatar(it, item.userAvatar)
                }
                holder.itemView.findViewById<TextView>(R.id.name).text = item.userName
                holder.itemView.findViewById<TextView>(R.id.time).text =
                    DateTimeUtils.formatMessageLastTime(item.gmtModified)
                // Null or empty content hides the text view, which then takes no space; the text
                // is also reset because rows are recycled.
                if (item.content.isNullOrEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.content).text = ""
                    holder.itemView.findViewById<TextView>(R.id.content).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.content).text = item.content
                    holder.itemView.findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                }
                // Added at a holder's first bind only (tagged), so a recycled row keeps one listener.
                holder.itemView.findViewById<RecyclerView>(R.id.images).takeIf { it.tag == null }?.let {
                    it.tag = holder
                    it.addOnItemTouchListener(object : NestedItemClickListener(holder.itemView.findViewById(R.id.images)) {
                        // Passes a plain click to the row's item click listener and returns true
                        // to report it handled.
                        override fun onClick(view: View?): Boolean {
                            with(mOnItemClickListener) {
                                onClick(view)
                            }
                            return true
                        }

                        // Posts the tapped view's outer row position together with the image
                        // index; the fragment's onImageClick handles the event.
                        override fun onItemClick(view: View?, position: Int) {
                            EventBus.getDefault().post(
                                ImageClickEvent(
                                    mOnItemClickListener.getViewAdapterPosition(view),
                                    position
                                )
                            )
                        }

                        override fun onItemLongClick(view: View?, position: Int) {

                        }
                    })
                }
                (holder as MomentViewHolder).imageAdapter.setDataSet(item.images)
                // The grid's adapter is reused across binds, so each bind gives it this moment's
                // images and redraws it fully.
                holder.imageAdapter.notifyDataSetChanged()
                holder.itemView.findViewById<TextView>(R.id.comment).text =
                    StringUtils.formatSocialCount(item.replyNum)
                holder.itemView.findViewById<TextView>(R.id.praise).text =
                    StringUtils.formatSocialCount(item.praiseNum)
                // Click listeners are set on every bind; the shared listener tells the row, praise
                // and userContainer apart by view id.
                holder.itemView.setOnClickListener(mOnItemClickListener)
                holder.itemView.findViewById<TextView>(R.id.praise).setOnClickListener(mOnItemClickListener)
                holder.itemView.findViewById<View>(R.id.userContainer).setOnClickListener(mOnItemClickListener)
            } else {
                (holder as MoreViewHolder).onScrollLoadChanged(scrollLoadHelper)
            }
        }

        /**
         * Redraws the last row. Because itemCount includes the footer, this is the footer whenever
         * itemCount is above 0; with 10 moments, row 10 is notified.
         */
        fun notifyNoMoreItemChanged(noMore: Boolean) {
            if (itemCount > 0) {
                notifyItemChanged(itemCount - 1)
            }
        }

        /**
         * Called after each change to the scroll listener's flags, so the footer reads them again.
         */
        fun notifyNoMoreItemChanged() {
            if (itemCount > 0) {
                notifyItemChanged(itemCount - 1)
            }
        }
    }


    /**
     * Binds one moment's images into the grid inside a moment row.
     */
    class MomentImageAdapter : RecyclerBaseAdapter<Moment.ImageBean>() {

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(itemView)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_moment_image
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            // Requests the image at the SquareImageView's current measured size, which is 0 until
            // the view has been laid out.
            LoadImageUtils.loadImage(
                holder.itemView.context, holder.itemView.findViewById(R.id.image), item.imageUrl,
                holder.itemView.findViewById<SquareImageView>(R.id.image).measuredWidth,
                holder.itemView.findViewById<SquareImageView>(R.id.image).measuredHeight
            )
        }
    }

    class MomentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder has one image adapter, set on the grid once in init; later binds only swap
         * its data.
         */
        var imageAdapter = MomentImageAdapter()

        init {
            itemView.findViewById<RecyclerView>(R.id.images).let {
                it.overScrollMode = View.OVER_SCROLL_NEVER
                // Nested scrolling is off, so scrolling stays with the outer moments list rather
                // than the grid.
                it.isNestedScrollingEnabled = false
                it.adapter = imageAdapter
            }
        }

    }

    class MoreViewHolder(itemView: View) : BaseMoreHolder(itemView) {
        private val moreData: TextView = itemView.findViewById(R.id.tvMoreData)

        /**
         * Shows the no-more text only when no load is in progress and isNoMore is set. While
         * loading, or when more data may follow, it shows the load-more text.
         */
        override fun onScrollLoadChanged(helper: OnScrollLoadListener) {
            if (helper.isScrollLoading)
                moreData.text = "加载更多..."
            else {
                if (helper.isNoMore)
                    moreData.text = "没有更多数据了"
                else
                    moreData.text = "加载更多..."
            }
        }
    }

}
