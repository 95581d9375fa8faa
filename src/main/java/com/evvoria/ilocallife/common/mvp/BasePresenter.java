/*
 * Contract for a presenter bound to one view of type T, set by attachView and cleared by
 * detachView.
 */
package com.evvoria.ilocallife.common.mvp;

import android.support.annotation.Nullable;

public interface BasePresenter<T extends BaseView>
{
    /**
     * 关联View
     */
    void attachView(T view);

    /**
     * 解除关联View
     */
    void detachView();

    /**
     * 获取关联的View
     */
    @Nullable
    T getView();

    /**
     * 判断是否关联View
     */
    boolean isViewAttached();
}
