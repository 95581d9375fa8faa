package com.evvoria.ilocallife.common.mvp;

import android.support.annotation.Nullable;

/**
 * Holds the view between attachView and detachView, and tells PresenterHelper's listener about
 * both, so the app can cancel the requests tagged with this presenter.
 */
public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V>
{
    private V mView;

    @Override
    public void attachView(V view)
    {
        mView = view;
        PresenterHelper.OnLifeCircleListener listener = PresenterHelper.getInstance().getOnLifeCircleListener();
        if (listener != null)
        {
            listener.onAttachView(this);
        }
    }

    @Override
    public void detachView()
    {
        mView = null;
        PresenterHelper.OnLifeCircleListener listener = PresenterHelper.getInstance().getOnLifeCircleListener();
        if (listener != null)
        {
            listener.onDetachView(this);
        }
    }

    @Nullable
    @Override
    public V getView()
    {
        return mView;
    }

    @Override
    public boolean isViewAttached()
    {
        return mView != null;
    }
}
