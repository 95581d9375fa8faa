/*
 * Contract a presenter uses to toggle dialog and content loading indicators and reach a Context.
 */
package com.evvoria.ilocallife.common.mvp;

import android.content.Context;

public interface BaseView
{
    /**
     * Fragment tag used both to add the loading dialog and to find it again after the state is
     * restored.
     */
    String TAG_LOADING_DIALOG = "loadingDialog";

    /**
     * 显示dialog样式的Loading
     */
    void showLoadingDialog();

    /**
     * 关闭dialog样式的Loading
     */
    void dismissLoadingDialog();

    /**
     * 显示正文的Loading
     */
    void showContentLoadingView();

    /**
     * 隐藏正文的Loading
     */
    void hideContentLoadingView();

    /**
     * 获取context
     */
    Context getContext();
}
