package com.evvoria.ilocallife.widget.recyclerview.itemtouch;

import android.support.v7.widget.RecyclerView;

/**
 * Keeps the last item of the list fixed while it is the "add" cell: it cannot be moved and nothing
 * can be dropped over it.
 */
public class CustomItemTouchHelperCallback extends ItemTouchHelperCallback {
    /** The view type of the "add" cell (FeedbackActivity.ImageAdapter's TYPE_IMAGE_ADD). */
    private static final int VIEW_TYPE_ADD = 1;

    public CustomItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    public CustomItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean isCanDrag, boolean isCanSwipe) {
        super(adapter, isCanDrag, isCanSwipe);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // The last adapter position gets no drag or swipe flags, so ItemTouchHelper never picks it
        // up. With 5 items, position 4 stays put.
        if (isLast(recyclerView, holder)) {
            return makeMovementFlags(0, 0);
        } else {
            return super.getMovementFlags(recyclerView, holder);
        }
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Checked on the target, not the dragged item, so no other item can take the last slot by
        // being dropped over it.
        boolean isLast = isLast(recyclerView, target);
        return super.canDropOver(recyclerView, current, target) && !isLast;
    }

    /**
     * Compared against the adapter's current item count, so after items are added or removed the
     * fixed item is whichever one is now last, when that is the add cell; a full list has none.
     */
    private boolean isLast(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        int adapterPosition = viewHolder.getAdapterPosition();
        return (itemCount - 1) == adapterPosition && viewHolder.getItemViewType() == VIEW_TYPE_ADD;
    }
}
