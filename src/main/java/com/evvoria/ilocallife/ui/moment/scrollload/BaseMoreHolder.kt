/*
 * Base for RecyclerView rows that redraw themselves when the scroll-load state from
 * OnScrollLoadListener changes.
 */
package com.evvoria.ilocallife.ui.moment.scrollload

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 当滑动状态改变时，需要更新UI
     * @param helper 滑动帮助类
     */
    abstract fun onScrollLoadChanged(helper: OnScrollLoadListener)

}
