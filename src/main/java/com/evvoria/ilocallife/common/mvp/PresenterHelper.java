/*
 * Process-wide holder, reached through getInstance, for one listener told when a presenter
 * attaches or detaches its view; setting a new listener replaces the old one.
 */
package com.evvoria.ilocallife.common.mvp;

public class PresenterHelper
{
    public static final PresenterHelper sPresenterHelper = new PresenterHelper();

    public static PresenterHelper getInstance()
    {
        return sPresenterHelper;
    }

    public interface OnLifeCircleListener
    {
        void onAttachView(BasePresenter<?> basePresenter);

        void onDetachView(BasePresenter<?> basePresenter);
    }

    /**
     * Null until setOnLifeCircleListener is called.
     */
    private OnLifeCircleListener mOnLifeCircleListener;

    public OnLifeCircleListener getOnLifeCircleListener()
    {
        return mOnLifeCircleListener;
    }

    public void setOnLifeCircleListener(OnLifeCircleListener onLifeCircleListener)
    {
        mOnLifeCircleListener = onLifeCircleListener;
    }
}
