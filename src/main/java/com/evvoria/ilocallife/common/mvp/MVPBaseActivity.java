/*
 * Base activity that joins an MVP presenter to a standard screen. onCreate recovers any loading
 * dialog, restores the content loading flag, builds the content area inside android.R.id.content,
 * then creates the presenter and attaches this activity as its view; onDestroy detaches it.
 * Subclasses supply the content view and presenter, and may start the content hidden behind a
 * loading bar until hideContentLoadingView runs.
 */
package com.evvoria.ilocallife.common.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.common.R;
import com.evvoria.ilocallife.common.base.BaseActivity;
import com.evvoria.ilocallife.common.dialog.LoadingDialog;

public abstract class MVPBaseActivity<V extends BaseView, T extends BasePresenterImpl<V>> extends BaseActivity
        implements BaseView, View.OnClickListener {
    /**
     * 界面中正文内容布局view
     */
    protected FrameLayout mContentLayout;

    /**
     * 界面中正文内容view
     */
    protected View mContentView;
    /**
     * 正文加载Loading
     */
    protected ContentLoadingProgressBar mLoadingView;
    /**
     * 对话框loading
     */
    private LoadingDialog mLoadingDialog;

    protected T mPresenter;

    /**
     * Whether the content starts hidden behind a loading bar; read once in initBaseContentView and
     * saved across recreation.
     */
    private boolean mShowLoading = false;
    public static final String EXTRA_CONTENT_LOADING = "loadingView";

    private TextView tvData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored with the saved fragment state is tracked again, so
        // dismissLoadingDialog can close it.
        mLoadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag(TAG_LOADING_DIALOG);
        setContentView(R.layout.activity_base_content);

        if (savedInstanceState != null) {
            // A restored flag overrides any value set by setShowLoading; the current value serves
            // only as the default.
            mShowLoading = savedInstanceState.getBoolean(EXTRA_CONTENT_LOADING, mShowLoading);
        }

        initBaseContentView();
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A finishing activity will not be recreated, so its loading dialog is dismissed here,
        // allowing state loss because state is being saved.
        if (isFinishing()) {
            dismissLoadingDialog();
        }
        outState.putBoolean(EXTRA_CONTENT_LOADING, mShowLoading);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化根布局
     */
    private void initBaseContentView() {
        // The framework content frame already holds the base layout set in onCreate; the loading
        // bar and content view are added to it as further children.
        mContentLayout = (FrameLayout) findViewById(android.R.id.content);
        if (mShowLoading) {
            mLoadingView = (ContentLoadingProgressBar) LayoutInflater.from(this).inflate(R.layout.layout_base_content_loading, mContentLayout, false);
            mContentLayout.addView(mLoadingView);
            mLoadingView.show();
        }
        onAddContent();
    }

    /**
     * 添加隐藏的数据状态提示界面
     */
    protected void onDataSituation() {
        // Inflated with the frame only for layout params, then added hidden on top of earlier
        // children; showNoData and showNoNetwork need this to have been called first.
        tvData = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_base_content_exception, mContentLayout, false);
        tvData.setOnClickListener(this);
        mContentLayout.addView(tvData);
        tvData.setVisibility(View.GONE);
    }

    /**
     * 添加内容界面
     */
    protected void onAddContent() {
        // May return null, in which case nothing is added and hideContentLoadingView skips the
        // content.
        mContentView = createContentView(mContentLayout);
        if (mContentView != null) {
            mContentLayout.addView(mContentView);
            if (mShowLoading) {
                mContentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.newInstance();
            // The same dialog instance is reused: it is added at once and shown again only when it
            // is no longer added, so repeated calls show one dialog.
            mLoadingDialog.showNow(getSupportFragmentManager(), TAG_LOADING_DIALOG);
        } else if (!mLoadingDialog.isAdded()) {
            mLoadingDialog.showNow(getSupportFragmentManager(), TAG_LOADING_DIALOG);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            // Allows state loss so dismissing still works after onSaveInstanceState, as when it is
            // called from there.
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 加载正文界面
     */
    protected abstract View createContentView(ViewGroup container);

    protected abstract T createPresenter();

    public View inflateContentView(@LayoutRes int layoutResId) {
        // Uses the content frame only for layout params; the result suits createContentView, whose
        // return value onAddContent adds itself.
        return LayoutInflater.from(this).inflate(layoutResId, mContentLayout, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes effect only before onCreate builds the content area; later calls change only the saved
     * flag.
     */
    public void setShowLoading(boolean showContentLoading) {
        mShowLoading = showContentLoading;
    }

    @Override
    public void showContentLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            // Set visible at once, since show alone waits out the bar's display delay.
            mLoadingView.show();
        }
    }

    @Override
    public void hideContentLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
        if (mContentView != null) {
            // Reveals content made invisible in onAddContent; the bar itself may stay up briefly
            // because hide respects its minimum show time.
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    protected void onSituationData() {

    }

    public void showNoData() {
        tvData.setVisibility(View.VISIBLE);
        tvData.setText("暂无数据");
    }

    public void showNoNetwork() {
        tvData.setVisibility(View.VISIBLE);
        tvData.setText("暂无网络");
    }
}
