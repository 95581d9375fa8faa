package com.evvoria.ilocallife.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain holder for rows whose views are looked up when bound.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
