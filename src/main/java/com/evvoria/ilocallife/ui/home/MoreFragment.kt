/*
 * Shows a news screen: a list whose first row is an auto-playing image banner when banner items
 * exist, followed by news rows that open their content URL in a web screen when tapped. When the
 * activity is created, the fragment builds the adapter and asks MorePresenter for news. The
 * presenter then calls updateBanner and then updateAppNews, and each call swaps one list inside
 * NewsAdapter and rebinds every row. NewsAdapter and CustomDividerDecoration both treat row 0
 * specially: the adapter makes it the banner header while banner items exist, and the decoration
 * gives it its own gap.
 */
package com.evvoria.ilocallife.ui.home

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.App
import com.evvoria.ilocallife.bean.AppNews
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment
import com.evvoria.ilocallife.common.widget.banner.Banner
import com.evvoria.ilocallife.common.widget.banner.Transformer
import com.evvoria.ilocallife.common.widget.banner.listener.OnBannerListener
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.DateTimeUtils
import com.evvoria.ilocallife.util.image.LoadImageUtils
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_more.*

class MoreFragment: MVPBaseFragment<MoreContract.View, MorePresenter>(), MoreContract.View {

    // Created in initViews, so it must not be used before onActivityCreated; the presenter's view
    // callbacks arrive after that point.
    private lateinit var mNewsAdapter: NewsAdapter

    override fun createContentView(parent: ViewGroup?): View {
        return inflateContentView(R.layout.fragment_more)
    }

    override fun createPresenter(): MorePresenter {
        return MorePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on the base fragment's loading state before any content exists; the presenter ends
        // it through hideContentLoadingView on an error or on a non-null response.
        setShowLoading(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are set up before the fetch so the adapter exists by the time the presenter's
        // callbacks reach updateBanner and updateAppNews.
        initViews()
        mPresenter.fetchAppNews(true)
    }

    private fun initViews() {
        mNewsAdapter = NewsAdapter()
        // The listener is built around rcvNews and hands onItemClick a position. NewsAdapter
        // attaches it to every news row but not to the banner header, whose slides have their own
        // click handler.
        mNewsAdapter.onItemClickListener = object : RecyclerBaseAdapter.OnItemClickListener(rcvNews) {
            override fun onItemClick(v: View?, position: Int) {
                // NO_POSITION (-1) is for a view that is no longer bound. Adapter
                // positions count the banner row, and getItem takes that offset into account.
                if (position != RecyclerView.NO_POSITION) {
                    val news = mNewsAdapter.getItem(position)
                    UINavUtils.gotoWebActivity(context, news.contentUrl)
                }
            }
        }
        rcvNews.adapter = mNewsAdapter
    }

    override fun updateBanner(banner: List<AppNews>) {
        mNewsAdapter.banner = banner
        // Row 0 is the banner header whenever the banner list is non-empty, so a banner that comes
        // or goes changes the row count and every row's position: all rows are rebound.
        mNewsAdapter.notifyDataSetChanged()

        // A new decoration is built on each call with orientation 1, which getItemOffsets treats
        // as vertical. It sizes row 0's gap from whether this banner list is empty.
        val decoration = CustomDividerDecoration(context, 1)
        decoration.height = 1
        // Assigned after construction so the setter replaces the margin that init computed: with a
        // banner, row 0 gets the dp_8 gap; without one, row 0 gets the same gap as every other
        // row.
        decoration.hasBanner = banner.isNotEmpty()
        rcvNews.addItemDecoration(decoration)
    }

    override fun updateAppNews(news: List<AppNews>) {
        // Replaces the news rows only; a banner row, if present, stays at position 0 and shifts
        // each news row down by one.
        mNewsAdapter.list = news
        mNewsAdapter.notifyDataSetChanged()
    }

    // Spaces rows by setting only the trailing edge of each row's offsets: the bottom when
    // vertical, the right when horizontal.
    private class CustomDividerDecoration : DividerItemDecoration {

        /**
         * Gap after row 0. It starts as dp_8 from init, or 0 with no context, until hasBanner is
         * assigned.
         */
        private var sectionMargin = 0
        var hasBanner: Boolean = false
            set(hasBanner) {
                field = hasBanner
                // Falls back to dividerHeight if the app context is null.
                this.sectionMargin = if (hasBanner) App.getContext()?.resources?.getDimensionPixelSize(R.dimen.dp_8) ?: dividerHeight else dividerHeight
            }

        constructor(context: Context?, orientation: Int) : super(context, orientation) {
            init(context)
        }

        constructor(context: Context?, orientation: Int, dividerDrawable: Drawable) : super(context, orientation, dividerDrawable) {
            init(context)
        }

        constructor(context: Context?, orientation: Int, @DrawableRes dividerRes: Int) : super(context, orientation, dividerRes) {
            init(context)
        }

        private fun init(context: Context?) {
            this.sectionMargin = context?.resources?.getDimensionPixelSize(R.dimen.dp_8) ?: 0
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Throws if the RecyclerView has no layout manager attached.
            val position = parent.layoutManager!!.getPosition(view)
            if (mOrientation == 1) {
                // Row 0 is either the banner header or, when there is no banner, the first news
                // row.
                if (position == 0) {
                    outRect.set(0, 0, 0, sectionMargin)
                } else {
                    outRect.set(0, 0, 0, dividerHeight)
                }
            } else if (mOrientation == 0) {
                if (position == 0) {
                    outRect.set(0, 0, sectionMargin, 0)
                } else {
                    outRect.set(0, 0, dividerWidth, 0)
                }
            }
        }
    }

    // Maps positions to rows: with a banner, 0 is the header, 1 the news section and 2 onward
    // plain news; without one, 0 is the section and 1 onward plain news. Both lists start null and
    // count as empty.
    class NewsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            const val ITEM_TYPE_NEWS = 0
            const val ITEM_TYPE_NEWS_SECTION = 1
            const val ITEM_TYPE_HEADER = 2
        }

        var banner: List<AppNews>? = null
        var list: List<AppNews>? = null
        var onItemClickListener: View.OnClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            when (viewType) {
                // The section row holds the first news item; it uses its own layout but is bound
                // through the same view ids as a plain news row.
                ITEM_TYPE_NEWS_SECTION -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_more_news_section, parent, false)
                    view.setBackgroundResource(R.drawable.bg_item_settings)
                    viewHolder = NewsViewHolder(view)
                }
                ITEM_TYPE_HEADER -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_more, parent, false)
                    viewHolder = HeaderViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_more_news, parent, false)
                    view.setBackgroundResource(R.drawable.bg_item_settings)
                    viewHolder = NewsViewHolder(view)
                }
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            if (viewType == ITEM_TYPE_HEADER) {
                val headerVH = holder as HeaderViewHolder
                // The header is fully reconfigured on every bind, including its loader, images and
                // click listener, and then started.
                val banner = headerVH.itemView.findViewById<Banner>(R.id.banner)
                banner.setBannerStyle(1)
                banner.setBannerAdapter(GlideImageLoader())
                // The slides are the AppNews objects themselves; GlideImageLoader receives each
                // one as path and loads its summaryImage.
                banner.setImages(this.banner)
                banner.setBannerAnimation(Transformer.DepthPage)
                banner.isAutoPlay(true)
                banner.setOnBannerListener(object : OnBannerListener {
                    override fun OnBannerClick(index: Int) {
                        // The index goes into the adapter's current banner list; a null list means
                        // no navigation.
                        val news = this@NewsAdapter.banner?.get(index)
                        if (news != null) {
                            UINavUtils.gotoWebActivity(holder.itemView.context, news.contentUrl)
                        }
                    }
                })
                banner.setDelayTime(3000)
                banner.setIndicatorGravity(6)
                banner.start()
            } else {
                val news = getItem(position)
                holder.itemView.findViewById<TextView>(R.id.title).text = news.title
                holder.itemView.findViewById<TextView>(R.id.summary).text = news.summary
                holder.itemView.findViewById<TextView>(R.id.time).text = DateTimeUtils.formatDate(news.gmtCreate, "yyyy-MM-dd HH:mm")
                // Clearing the image with resource 0 as well as hiding it leaves a recycled holder
                // with no picture from an earlier row.
                if (news.summaryImage.isNullOrEmpty()) {
                    holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.image).setImageResource(0)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    LoadImageUtils.loadImage(holder.itemView.context, holder.itemView.findViewById(R.id.image), news.summaryImage)
                }
                // Set on every bind because a holder is reused across positions.
                holder.itemView.setOnClickListener(onItemClickListener)
            }
        }

        /**
         * Example: 3 banner items and 5 news give position 0 header, 1 section and 2 to 5 news;
         * with no banner, 0 is the section and 1 to 4 are news.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                if (banner.isNullOrEmpty()) {
                    ITEM_TYPE_NEWS_SECTION
                } else {
                    ITEM_TYPE_HEADER
                }
            } else if (position == 1 && !banner.isNullOrEmpty()) {
                ITEM_TYPE_NEWS_SECTION
            } else {
                ITEM_TYPE_NEWS
            }
        }

        // The banner header takes position 0 when there is one
        fun getItem(position: Int) = if (banner.isNullOrEmpty()) {
            // A null list yields an empty AppNews; an index past the end of a non-null list still
            // throws from get.
            list?.get(position) ?: AppNews()
        } else {
            // Example: with a banner, position 1 reads list[0] and position 5 reads list[4].
            list?.get(position - 1) ?: AppNews()
        }

        override fun getItemCount(): Int {
            // Example: 3 banner items and 5 news give 1 + 5 = 6 rows; the banner's own size never
            // counts, since it fills a single row.
            return (if (banner.isNullOrEmpty()) 0 else 1) + (list?.size ?: 0)
        }

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class GlideImageLoader : Banner.Adapter {

        override fun displayBannerView(context: Context, path: Any?, bannerView: View) {
            // NewsAdapter fills the banner through setImages with AppNews, and each element
            // arrives here as path; any other type fails this cast.
            val news = path as AppNews
            Glide.with(context).load(news.summaryImage).into(bannerView as ImageView)
        }

        /**
         * Returns a plain ImageView, which displayBannerView relies on for its cast.
         */
        override fun createBannerView(context: Context): View {
            return ImageView(context)
        }

    }

}
