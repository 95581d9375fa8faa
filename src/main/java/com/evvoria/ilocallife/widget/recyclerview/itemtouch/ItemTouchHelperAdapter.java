package com.evvoria.ilocallife.widget.recyclerview.itemtouch;

import android.support.v7.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to notify an adapter of relevant callbacks from {@link ItemTouchHelperCallback}.
 *
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <strong>not</strong> at the end of a "drop" event.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   Then resolved position of the moved item.
     */
    void onMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been swiped.
     *
     * @param position The position of the item dismissed.
     */
    void onSwipe(int position);

    /**
     * Called when the drag state changes.
     */
    void onDragStateChanged(int oldState, int newState);

    /**
     * Called when an item is dragged over the destination view.
     */
    public void onDelete(@NotNull RecyclerView.ViewHolder viewHolder);
}
