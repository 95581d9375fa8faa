/*
 * Builds and manages a fragment's standard root layout: a container frame that holds the subclass
 * content view, an optional content loading bar, and a lazily added exception text view. The owner
 * must call setShowContentLoading or onRestoreInstanceState before inflateContentView, because the
 * loading flag is read only while the views are initialised. After that, setContentView adds the
 * content and keeps it invisible while loading is shown, and hideContentLoadingView later hides
 * the bar and reveals the content. The loading flag is saved and restored through a Bundle.
 */
package com.evvoria.ilocallife.common.mvp;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.common.R;

public class FragmentBaseViewHelper
{
    /**
     * Bundle key for the loading flag, shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String EXTRA_CONTENT_LOADING = "contentLoading";
    /**
     * 根布局
     */
    private View mRootView;
    /**
     * Frame inside the root layout; the content, loading bar and exception view are all added
     * here.
     */
    private FrameLayout mContentLayout;
    private View mContentView;
    /**
     * 正文加载Loading
     */
    private ContentLoadingProgressBar mLoadingView;
    /**
     * 是否显示加载Loading
     */
    private boolean mShowContentLoading;
    /**
     * 异常界面
     */
    private TextView mExceptionView;

    public FragmentBaseViewHelper() {}

    /**
     * Inflates the base layout without attaching it to container, because the caller returns it as
     * the fragment view; findViewById and the getters need this to have run first.
     */
    public View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
    {
        mRootView = inflater.inflate(R.layout.fragment_base_content, container, false);
        initViews();
        return mRootView;
    }

    /**
     * 设置要展示界面
     */
    public void setContentView(View contentView)
    {
        if (contentView != null)
        {
            mContentLayout.addView(contentView);
            if (mShowContentLoading)
            {
                // Kept in the layout but invisible, so the loading bar shows until
                // hideContentLoadingView makes the content visible.
                contentView.setVisibility(View.INVISIBLE);
            }
        }
        this.mContentView = contentView;
    }

    private void initViews()
    {
        mContentLayout = (FrameLayout) mRootView.findViewById(R.id.base_content_container);
        // The bar is created only when the flag was set before inflation; otherwise mLoadingView
        // stays null and the show and hide methods skip it.
        if (mShowContentLoading)
        {
            mLoadingView = (ContentLoadingProgressBar) LayoutInflater.from(mRootView.getContext())
                    .inflate(R.layout.layout_base_content_loading, mContentLayout, false);
            mContentLayout.addView(mLoadingView);
            mLoadingView.show();
        }
    }

    /**
     * 获取要展示的界面内容
     */
    public FrameLayout getContentLayout()
    {
        return mContentLayout;
    }

    public View getContentView()
    {
        return mContentView;
    }

    /**
     * 获取根View
     */
    public View getRootView()
    {
        return mRootView;
    }

    /**
     * 根据id获取
     */
    @Nullable
    public <T extends View> T findViewById(@IdRes int id)
    {
        return (T) mRootView.findViewById(id);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            mShowContentLoading = savedInstanceState.getBoolean(EXTRA_CONTENT_LOADING, false);
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        outState.putBoolean(EXTRA_CONTENT_LOADING, mShowContentLoading);
    }

    /**
     * 设置是否显示正文Loading
     */
    public void setShowContentLoading(boolean showContentLoading)
    {
        this.mShowContentLoading = showContentLoading;
    }

    public boolean isShowContentLoading()
    {
        return mShowContentLoading;
    }

    /**
     * 显示正文Loading
     */
    public void showContentLoadingView()
    {
        if (mLoadingView != null)
        {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.show();
        }
    }

    /**
     * 隐藏正文Loading
     */
    public void hideContentLoadingView()
    {
        if (mLoadingView != null)
        {
            mLoadingView.hide();
        }
        if (mContentView != null)
        {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void showExceptionView()
    {
        initExceptionView();
        mExceptionView.setVisibility(View.VISIBLE);
    }

    public void showExceptionView(String exceptionText)
    {
        initExceptionView();
        mExceptionView.setText(exceptionText);
    }

    private void initExceptionView()
    {
        if (mExceptionView == null)
        {
            // Inflated once and reused; later calls only change its text or visibility.
            mExceptionView = (TextView) LayoutInflater.from(mRootView.getContext())
                    .inflate(R.layout.layout_base_content_exception, mContentLayout, false);
            mContentLayout.addView(mExceptionView);
        }
    }
}
