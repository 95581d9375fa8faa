/*
 * Base activity that wraps every screen in a shared layout made of a Toolbar, a dummy status-bar
 * view and a content container. onCreate sets up the toolbar first and then calls
 * initBaseContentView, which calls onAddContentView, which calls the subclass's createContentView.
 * The subclass's view therefore exists before any code after super.onCreate in the subclass runs.
 * setActionBarOverlay changes the container's top margin to place the content under or below the
 * toolbar.
 */
package com.evvoria.ilocallife.common.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvoria.ilocallife.common.R;
import com.evvoria.ilocallife.common.util.ActivityUtils;

/**
 * 带 actionBar 的 Activity 基类
 */
public abstract class ActionBarActivity extends BaseActivity {

    protected View mActionBarLayout;
    protected View mDummyStatusBar; // 沉浸式状态栏预留的 View
    protected View mContentView;

    protected ViewGroup mContentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate and before the base layout is set.
        ActivityUtils.setTranslucentStatusBar(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_actionbar);
        mActionBarLayout = findViewById(R.id.actionBar);
        mDummyStatusBar = findViewById(R.id.dummy_status_bar);
        initActionBar();
        initBaseContentView();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);   // 添加返回按钮
            actionBar.setDisplayShowHomeEnabled(false);
        }
        mDummyStatusBar.setBackgroundResource(R.color.colorPrimaryDark);
    }

    /**
     * 初始化内容 View
     */
    protected void initBaseContentView() {
        mContentLayout = (ViewGroup) findViewById(R.id.base_content_container);
        onAddContentView();
    }

    /**
     * 在需要加载 mContentView 时重载
     */
    protected void onAddContentView() {
        // A null result adds nothing, leaving the container empty for subclasses that fill it in
        // some other way.
        mContentView = createContentView(mContentLayout);
        if (mContentView != null) {
            mContentLayout.addView(mContentView);
        }
    }

    protected abstract View createContentView(ViewGroup parent);

    /**
     * 为 mContentLayout 添加 View
     */
    public View inflateContentView(@LayoutRes int layoutResId) {
        // Passing attachToRoot false gives the view the container's layout params without adding
        // it. onAddContentView adds it afterwards.
        return getLayoutInflater().inflate(layoutResId, mContentLayout, false);
    }

    /**
     * 设置 actionBar 是否悬浮布局上
     */
    public void setActionBarOverlay(boolean enable) {
        if (enable) {
            // The cast needs the container's parent to be a FrameLayout in
            // activity_base_actionbar. Any other parent type throws ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
            params.topMargin = 0;
            mContentLayout.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
            // getHeight returns 0 until the toolbar has been laid out, so a call made during
            // onCreate sets no gap.
            params.topMargin = mActionBarLayout.getHeight();
            mContentLayout.setLayoutParams(params);
        }

    }
}
