/*
 * Keeps one app-wide listener slot that can be told when a presenter attaches to or detaches from
 * its view. The eager static instance is reached through getInstance, and each set call replaces
 * the listener held before.
 */
package com.evvoria.ilocallife.mvp;

import com.evvoria.ilocallife.common.mvp.BasePresenter;

public class PresenterHelper {

    public static final PresenterHelper sPresenterHelper = new PresenterHelper();

    private OnLifeCircleListener mOnLifeCircleListener;

    public static PresenterHelper getInstance() {
        return sPresenterHelper;
    }

    public OnLifeCircleListener getOnLifeCircleListener() {
        return mOnLifeCircleListener;
    }

    /**
     * Passing null clears the slot, so later lookups get null.
     */
    public void setOnLifeCircleListener(OnLifeCircleListener onLifeCircleListener) {
        this.mOnLifeCircleListener = onLifeCircleListener;
    }

    public interface OnLifeCircleListener {
        void onAttachView(BasePresenter<?> presenter);

        void onDetachView(BasePresenter<?> presenter);
    }
}
