/*
 * Fragment counterpart of the MVP base activity, delegating its layout, loading bar and exception
 * view to a FragmentBaseViewHelper. onCreate creates the presenter, recovers any loading dialog
 * from the child fragment manager and restores the helper's loading flag. onCreateView inflates
 * the base layout and adds the subclass content; onViewCreated attaches the presenter and
 * onDestroyView detaches it, so the presenter is bound only while a view exists. The dialog and
 * loading bar are toggled through the BaseView methods.
 */
package com.evvoria.ilocallife.common.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvoria.ilocallife.common.R;
import com.evvoria.ilocallife.common.base.BaseFragment;
import com.evvoria.ilocallife.common.dialog.LoadingDialog;

/**
 * MVPFragment的基类
 */
public abstract class MVPBaseFragment<V extends BaseView, T extends BasePresenterImpl<V>> extends BaseFragment
        implements BaseView, View.OnClickListener
{
    /**
     * Created once in onCreate and kept across view recreation; attached and detached with each
     * view.
     */
    public T mPresenter;
    private LoadingDialog mLoadingDialog;
    private FragmentBaseViewHelper mContentViewHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // A dialog restored with the saved child fragment state is tracked again.
        mLoadingDialog = (LoadingDialog) getChildFragmentManager().findFragmentByTag(TAG_LOADING_DIALOG);
        mContentViewHelper = new FragmentBaseViewHelper();
        // Must run before onCreateView, since the helper reads the flag only when it inflates its
        // views.
        mContentViewHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // The dialog is dismissed only when the host activity is finishing, since it will not be
        // recreated.
        if(getActivity() != null && getActivity().isFinishing())
        {
            dismissLoadingDialog();
        }
        mContentViewHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = mContentViewHelper.inflateContentView(inflater, container);
        initBaseContentView();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Attached only once the view hierarchy has been built in onCreateView.
        mPresenter.attachView((V) this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化根布局
     */
    private void initBaseContentView()
    {
        onAddContent();
    }

    /**
     * 添加内容界面
     */
    protected void onAddContent()
    {
        // The helper's container is passed as parent for layout params; the helper itself adds the
        // returned view, and a null result adds nothing.
        View contentView = createContentView(mContentViewHelper.getContentLayout());
        mContentViewHelper.setContentView(contentView);
    }

    @Override
    public void onDestroyView()
    {
        if (mPresenter != null)
        {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * 加载正文界面
     */
    protected abstract View createContentView(ViewGroup container);

    protected abstract T createPresenter();

    public View inflateContentView(@LayoutRes int layoutResId)
    {
        // Uses the helper's container only for layout params; the result suits createContentView,
        // whose return value the helper adds.
        return LayoutInflater.from(getContext()).inflate(layoutResId, mContentViewHelper.getContentLayout(), false);
    }

    @Override
    public Context getContext()
    {
        return super.getContext();
    }

    @Override
    public void showLoadingDialog()
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = LoadingDialog.newInstance();
            // Uses the child fragment manager so the dialog is tied to this fragment. It is added
            // at once, so a second call before it shows finds it added.
            mLoadingDialog.showNow(getChildFragmentManager(), TAG_LOADING_DIALOG);
        }
        else if (!mLoadingDialog.isAdded())
        {
            mLoadingDialog.showNow(getChildFragmentManager(), TAG_LOADING_DIALOG);
        }
    }

    @Override
    public void dismissLoadingDialog()
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }

    public void setShowLoading(boolean showContentLoading)
    {
        // Has an effect only before onCreateView, since the helper creates the loading bar only
        // then.
        mContentViewHelper.setShowContentLoading(showContentLoading);
    }

    @Override
    public void showContentLoadingView()
    {
        mContentViewHelper.showContentLoadingView();
    }

    @Override
    public void hideContentLoadingView()
    {
        mContentViewHelper.hideContentLoadingView();
    }

    @Override
    public void onClick(View view)
    {
        // A tap on the exception view shows the loading bar again; subclasses can override this to
        // reload.
        if(view.getId() == R.id.baseExceptionView)
        {
            showContentLoadingView();
        }
    }

    public <W extends View> W findViewById(@IdRes int id)
    {
        // Searches from the helper's root view, so it covers the content and the helper's own
        // views.
        return mContentViewHelper.findViewById(id);
    }

    public FragmentBaseViewHelper getContentViewHelper()
    {
        return mContentViewHelper;
    }
}
