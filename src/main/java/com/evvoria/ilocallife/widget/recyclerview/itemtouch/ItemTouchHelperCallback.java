/*
 * Drives drag, swipe and drag-to-delete for a RecyclerView through ItemTouchHelper and reports
 * each event to an ItemTouchHelperAdapter. Movement directions come from the layout manager, and
 * moves and swipes are passed on as adapter positions. While a dragged item is drawn, its screen
 * rectangle is tested against a destination view given by setDestView: overlapping fades the item,
 * and if it is released there, onDelete fires once and the item is hidden. Drag states reach the
 * adapter as old/new pairs only when they change, and clearView resets the per-gesture flags.
 */
package com.evvoria.ilocallife.widget.recyclerview.itemtouch;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that enables drag &amp; drop and
 * swipe, and deletes an item when it is dragged over the destination view.<br/>
 * <br/>
 * Expects the <code>RecyclerView.Adapter</code> to react to {@link ItemTouchHelperAdapter}
 * callbacks.
 *
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Values sent to the adapter's onDragStateChanged: DRAG while an item is held, RECYCLE while
     * it hovers over the destination view, and IDLE otherwise.
     */
    public static final int DRAG_STATE_IDLE = 0;
    public static final int DRAG_STATE_DRAG = 1;
    public static final int DRAG_STATE_RECYCLE = 2;
    public static final int DRAG_STATE_SET_POSITION = 3;
    private static final String TAG = "ItemTouchHelperCallback";
    private final ItemTouchHelperAdapter mAdapter;
    /**
     * The last state reported, so repeated frames in the same state send nothing.
     */
    private int mDragState = DRAG_STATE_IDLE;
    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;
    private View mDestView;
    /**
     * True from the start of a drag until the item is released; while it is true no delete can
     * fire.
     */
    private boolean isDragged = false;
    /**
     * Set once onDelete has fired, so later frames of the same gesture do not call it again;
     * cleared in clearView and when a new drag starts.
     */
    private boolean isDeleteCalled = false;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean isCanDrag, boolean isCanSwipe) {
        mAdapter = adapter;
        this.isCanDrag = isCanDrag;
        this.isCanSwipe = isCanSwipe;
    }

    public void setDragEnable(boolean isCanDrag) {
        this.isCanDrag = isCanDrag;
    }

    public void setSwipeEnable(boolean isCanSwipe) {
        this.isCanSwipe = isCanSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        final int swipeFlags;
        final int dragFlags;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grid items drag in all four directions but never swipe, a linear list drags along its
        // axis and swipes across it, and any other layout manager gets 0, so nothing moves.
        if (manager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else if (manager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) manager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = 0;
                swipeFlags = 0;
            }
        } else {
            return 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // setDestView must have been called before any item is drawn, because the destination
        // view's screen position is read on every frame.
        if (isHoverRecycle(holder.itemView, mDestView)) {
            holder.itemView.setAlpha(0.65f);
            //触发删除
            if (!isDragged && !isDeleteCalled && holder.itemView.getVisibility() == View.VISIBLE) {
                Log.e(TAG, "删除Item");
                mAdapter.onDelete(holder);
                onDragStateChanged(DRAG_STATE_IDLE);
                // Hiding the view makes the following frames report IDLE rather than RECYCLE or
                // DRAG.
                holder.itemView.setVisibility(View.INVISIBLE);
                isDeleteCalled = true;
                super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);

                return;
            } else if (holder.itemView.getVisibility() != View.VISIBLE) {
                onDragStateChanged(DRAG_STATE_IDLE);
            } else {
                onDragStateChanged(DRAG_STATE_RECYCLE);
            }
        } else {
            holder.itemView.setAlpha(1.0f);
            if (View.INVISIBLE == holder.itemView.getVisibility()) {
                onDragStateChanged(DRAG_STATE_IDLE);
            } else if (isCurrentlyActive) {
                onDragStateChanged(DRAG_STATE_DRAG);
            } else {
                onDragStateChanged(DRAG_STATE_IDLE);
            }
        }
        super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                        RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    /**
     * Example: with mDragState at DRAG, further calls with DRAG do nothing, and a call with
     * RECYCLE sends (1, 2) once.
     */
    protected void onDragStateChanged(int newState) {
        if (mDragState != newState) {
            int oldState = mDragState;
            mDragState = newState;
            mAdapter.onDragStateChanged(oldState, newState);
        }
    }

    private void resetDragDeleteStatus() {
        isDeleteCalled = false;
        isDragged = true;
    }

    private static boolean isHoverRecycle(View view, View destView) {
        Rect viewScreenRect = getViewScreenRect(view);
        Rect destRect = getViewScreenRect(destView);
        return destRect.intersect(viewScreenRect);
    }

    /**
     * getDrawingRect gives the bounds in the view's own coordinates and the offsets move them to
     * the screen; an unscrolled 100 by 50 view at screen (20, 300) becomes (20, 300, 120, 350).
     */
    private static Rect getViewScreenRect(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        rect.left += locations[0];
        rect.top += locations[1];
        rect.right += locations[0];
        rect.bottom += locations[1];
        return rect;
    }

    private boolean isDragOverRecycle(RecyclerView recyclerView, RecyclerView.ViewHolder holder, float x, float y) {
        return y >= (recyclerView.getHeight() - holder.itemView.getBottom() - 300);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ((RecyclerView.Adapter) mAdapter).notifyDataSetChanged();
        isDeleteCalled = false;
        isDragged = false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // On drag start the adapter hears DRAG at once, before any frame is drawn, and the delete
        // flags are reset for the new gesture.
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            onDragStateChanged(DRAG_STATE_DRAG);
        }
        Log.e(TAG, "select - " + viewHolder + ", actionState - " + actionState);
        // A null holder with the idle state marks the release of the item, which opens the delete
        // check in onChildDraw.
        if (viewHolder == null && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            isDragged = false;
        } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            resetDragDeleteStatus();
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        Log.e("Test1", "onMove");
        // Returning true tells ItemTouchHelper the move was applied, so the adapter is expected to
        // reorder its data between the two positions.
        mAdapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only the position is passed on; removing the item is left to the adapter.
        mAdapter.onSwipe(viewHolder.getAdapterPosition());
    }

    public void setDestView(View destView) {
        mDestView = destView;
    }
}
