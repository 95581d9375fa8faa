/*
 * Shows a news list in a RecyclerView. onCreate builds the adapter, attaches a click handler and a
 * divider, and then asks the presenter for news, whose result replaces the adapter's contents
 * through updateNewsListView. For each item the adapter picks one of three row layouts from the
 * image fields that are present and creates the matching holder class. It binds the shared text
 * fields first, then fills only the images that layout has. Tapping a row opens the item's
 * displayUrl in a web screen.
 */
package com.evvoria.ilocallife.ui.news

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.bean.news.News
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.DateTimeUtils
import com.evvoria.ilocallife.util.image.LoadImageUtils
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder
import com.evvoria.ilocallife.widget.recyclerview.decoration.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : MVPActionBarActivity<NewsContract.View, NewsPresenter>(), NewsContract.View {

    // Assigned in initViews; if updateNewsListView ran before that, the lateinit access would
    // throw.
    private lateinit var mNewsAdapter: NewsAdapter

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_news)
    }

    override fun createPresenter(): NewsPresenter {
        return NewsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        mNewsAdapter = NewsAdapter()
        mNewsAdapter.onItemClickListener = object : RecyclerBaseAdapter.OnItemClickListener(rcvNews) {
            override fun onItemClick(v: View?, position: Int) {
                UINavUtils.gotoWebActivity(this@NewsActivity, mNewsAdapter.getItem(position).displayUrl)
            }
        }
        rcvNews.adapter = mNewsAdapter
        val divider = DividerItemDecoration(this, 1, R.drawable.divider_news)
        divider.setHeight(resources.getDimensionPixelSize(R.dimen.common_divider_height))
        rcvNews.addItemDecoration(divider)
        // Fetching comes last so the adapter is assigned and attached before any result can
        // arrive.
        mPresenter.fetchNews(true)
    }

    override fun updateNewsListView(list: List<News>?) {
        // Replaces rather than appends: old items are dropped before the new list is added, then
        // every row is rebound.
        mNewsAdapter.clear()
        mNewsAdapter.addCollection(list)
        mNewsAdapter.notifyDataSetChanged()
    }

    // Base holder for the text-only layout; the image holders extend it so onBindViewHolder can
    // cast any holder to this type.
    open class NewsViewHolder(itemView: View) : ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val mediaName: TextView = itemView.findViewById(R.id.mediaName)
        val commentCount: TextView = itemView.findViewById(R.id.commentCount)
        val publishTime: TextView = itemView.findViewById(R.id.publishTime)
    }

    class NewsImageViewHolder(itemView: View) : NewsViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
    }

    class NewsImagesViewHolder(itemView: View) : NewsViewHolder(itemView) {
        val image1: ImageView = itemView.findViewById(R.id.image1)
        val image2: ImageView = itemView.findViewById(R.id.image2)
        val image3: ImageView = itemView.findViewById(R.id.image3)
    }

    class NewsAdapter : RecyclerBaseAdapter<News>() {
        /**
         * imageList takes precedence: an item with both imageList and middleImage is type 2, one
         * with only middleImage is type 1, and one with neither is type 0.
         */
        override fun getItemViewType(position: Int): Int {
            val news = getItem(position)
            if (news.imageList == null) {
                if (news.middleImage == null) {
                    return 0
                } else {
                    return 1
                }
            } else {
                return 2
            }
        }

        /**
         * Types must match getItemLayoutId, because each holder looks up view ids that exist only
         * in its own layout.
         */
        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> NewsImageViewHolder(itemView)
                2 -> NewsImagesViewHolder(itemView)
                else -> NewsViewHolder(itemView)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val news = getItem(position)
            val viewHolder = holder as NewsViewHolder
            // A null or empty title falls back to the abstract text.
            if (news.title.isNullOrEmpty()) {
                viewHolder.title.text = news.articleAbstract
            } else {
                viewHolder.title.text = news.title
            }
            viewHolder.itemView.setOnClickListener(mOnItemClickListener)
            viewHolder.mediaName.text = news.mediaName
            viewHolder.commentCount.text = "${news.commentCount}评论"
            // Scaled by 1000 as a Long before formatting, so 1500000000 becomes 1500000000000
            // without Int overflow.
            viewHolder.publishTime.text = DateTimeUtils.formatNewsTime(news.publishTime * 1000L)

            when (getItemViewType(position)) {
                1 -> {
                    val imageViewHolder = holder as NewsImageViewHolder
                    // Type 1 is chosen only when middleImage is non-null, so this access is
                    // reached only for items that have it.
                    LoadImageUtils.loadImage(holder.itemView.context, imageViewHolder.image, news.middleImage.url)
                }
                2 -> {
                    val imagesViewHolder = holder as NewsImagesViewHolder
                    // getOrNull yields a null URL for missing slots, so a list of two images gives
                    // image3 null instead of throwing.
                    LoadImageUtils.loadImage(holder.itemView.context, imagesViewHolder.image1, news.imageList.getOrNull(0)?.url)
                    LoadImageUtils.loadImage(holder.itemView.context, imagesViewHolder.image2, news.imageList.getOrNull(1)?.url)
                    LoadImageUtils.loadImage(holder.itemView.context, imagesViewHolder.image3, news.imageList.getOrNull(2)?.url)
                }
                else -> {
                }
            }
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return when (viewType) {
                1 -> R.layout.item_news_image
                2 -> R.layout.item_news_images
                else -> R.layout.item_news
            }
        }

    }

}
