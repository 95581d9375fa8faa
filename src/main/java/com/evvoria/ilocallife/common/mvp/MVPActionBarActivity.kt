/*
 * Base activity that ties a presenter to the screen and offers two kinds of loading feedback: a
 * reusable LoadingDialog fragment and an inline ContentLoadingProgressBar placed over the content.
 * onCreate builds the presenter through createPresenter and attaches this activity as its view,
 * and onDestroy detaches it, so the presenter is attached from onCreate until onDestroy. The
 * inline bar is built only if setShowContentLoading(true) ran before onAddContentView. In that
 * case the content stays hidden until hideLoadingView or hideContentLoadingView shows it again.
 */
package com.evvoria.ilocallife.common.mvp

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.evvoria.ilocallife.common.R
import com.evvoria.ilocallife.common.base.ActionBarActivity
import com.evvoria.ilocallife.common.dialog.LoadingDialog

abstract class MVPActionBarActivity<V : BaseView, T : BasePresenterImpl<V>> : ActionBarActivity(), BaseView, View.OnClickListener {

    /**
     * Read only in onAddContentView, so setting it after that point has no effect on the current
     * content.
     */
    private var mShowLoading: Boolean = false

    private var mLoadingDialog: LoadingDialog? = null

    protected var mLoadingView: ContentLoadingProgressBar? = null

    protected lateinit var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog restored with the saved fragment state is tracked again, so
        // dismissLoadingDialog can close it.
        mLoadingDialog = supportFragmentManager.findFragmentByTag(BaseView.TAG_LOADING_DIALOG) as LoadingDialog?
        mPresenter = createPresenter()
        // The cast is unchecked because of type erasure, so subclasses must implement V themselves
        // for the presenter's view calls to work.
        mPresenter.attachView(this as V)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only while the activity is finishing is the dialog dismissed, and this happens before
        // the base class saves state.
        if (isFinishing) {
            dismissLoadingDialog()
        }
        super.onSaveInstanceState(outState)
    }

    override fun onAddContentView() {
        super.onAddContentView()
        if (mShowLoading) {
            mLoadingView = LayoutInflater.from(this).inflate(R.layout.layout_base_content_loading, mContentLayout, false) as ContentLoadingProgressBar
            mContentLayout.addView(mLoadingView)
            mLoadingView?.show()
            // INVISIBLE rather than GONE keeps the content's layout space while the bar shows on
            // top of it.
            mContentView?.visibility = View.INVISIBLE
        }
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(v: View?) {
    }

    override fun getContext(): Context {
        return this
    }

    override fun showLoadingDialog() {
        // One dialog is reused. It is added at once and shown again only when no longer added, so
        // repeated calls do not add a second fragment under the same tag.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.newInstance()
            mLoadingDialog?.showNow(supportFragmentManager, BaseView.TAG_LOADING_DIALOG)
        } else if (mLoadingDialog?.isAdded == false) {
            mLoadingDialog?.showNow(supportFragmentManager, BaseView.TAG_LOADING_DIALOG)
        }
    }

    fun setShowContentLoading(showLoading: Boolean) {
        this.mShowLoading = showLoading
    }

    fun hideLoadingView() {
        mLoadingView?.hide()
        mContentView?.visibility = View.VISIBLE
    }

    override fun showContentLoadingView() {
        // ContentLoadingProgressBar.show() may delay the bar's appearance, so setting VISIBLE
        // first makes it appear at once. The content view's visibility is left unchanged here.
        mLoadingView?.visibility = View.VISIBLE
        mLoadingView?.show()
    }

    override fun hideContentLoadingView() {
        mLoadingView?.hide()
        mContentView?.visibility = View.VISIBLE
    }

    override fun dismissLoadingDialog() {
        // Allowing state loss avoids an exception if state has already been saved. If no dialog
        // was created or restored, this does nothing.
        mLoadingDialog?.dismissAllowingStateLoss()
    }

    protected abstract override fun createContentView(parent: ViewGroup): View

    /**
     * Called once in onCreate, before attachView, and its result is kept in mPresenter.
     */
    protected abstract fun createPresenter(): T

}
