/*
 * Lists the signed-in user's own comments with scroll-to-load paging. onCreate wires an
 * OnScrollLoadListener to the comment adapter and RecyclerView, then asks for the first page. Each
 * scroll to the end asks the presenter for the next page, and updateCommentListView resets the
 * listener's state after every response. A tap opens the moment the comment belongs to.
 */
package com.evvoria.ilocallife.ui.moment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.bean.moment.MomentComment
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.moment.scrollload.OnScrollLoadListener
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import kotlinx.android.synthetic.main.activity_my_comments.*

/**
 * 我的评论：当前用户发出的评论，点击打开所评论的瞬间
 */
class MyCommentsActivity : MVPActionBarActivity<MyCommentsContract.View, MyCommentsPresenter>(), MyCommentsContract.View {

    private lateinit var mCommentAdapter: MomentDetailActivity.CommentAdapter
    private lateinit var mLoadListener: OnScrollLoadListener

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_my_comments)
    }

    override fun createPresenter(): MyCommentsPresenter {
        return MyCommentsPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate; each presenter response, success or error, calls
        // hideContentLoadingView.
        setShowContentLoading(true)
        super.onCreate(savedInstanceState)
        mLoadListener = OnScrollLoadListener()
        // Only onScrollLoad does any work: it fetches the next page after the current cursor.
        mLoadListener.setOnScrollLoadChangedListener(object : OnScrollLoadListener.OnScrollLoadChangedListener {
            override fun onScrollLoad() {
                mPresenter.fetchComments(false)
            }

            override fun onCompleteScrollLoad() {
            }

            override fun onNoMoreData() {
            }
        })
        // Reuses the comment adapter from the moment detail screen, which is given the load
        // listener.
        mCommentAdapter = MomentDetailActivity.CommentAdapter(mLoadListener)
        mCommentAdapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener(rcvDataList) {
            override fun onItemClick(v: View?, position: Int) {
                if (position != RecyclerView.NO_POSITION) {
                    // dynId identifies the moment the comment was made on.
                    UINavUtils.navToMomentDetail(context, mCommentAdapter.getItem(position).dynId.toString())
                }
            }
        })
        rcvDataList.adapter = mCommentAdapter
        rcvDataList.addOnScrollListener(mLoadListener)
        mPresenter.fetchComments(true)
    }

    override fun updateCommentListView(comments: List<MomentComment>, isPullDown: Boolean, isNoMore: Boolean) {
        if (isPullDown) {
            mCommentAdapter.clear()
        }
        // Each response sets whether more data remains and ends the running load, so the next
        // scroll can start another.
        mLoadListener.setNoMoreData(isNoMore)
        mLoadListener.completeScrollLoad()
        mCommentAdapter.addCollection(comments)
        mCommentAdapter.notifyDataSetChanged()
    }
}
