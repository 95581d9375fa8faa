/*
 * Feeds every touch event that the RecyclerView offers for interception into a GestureDetector.
 * The detector's single-tap-up and long-press callbacks find the row under the touch point and
 * pass that row view and its adapter position to the listener. Events arrive only after this
 * object is added to the RecyclerView with addOnItemTouchListener.
 */
package com.evvoria.ilocallife.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long taps on the rows of a RecyclerView, with the row view and its adapter
 * position.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector mGestureDetector;

    public ItemClickListener(final RecyclerView recyclerView, final OnItemClickListener listener) {
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row
                    // that is being removed or not yet laid out, and that value is passed on
                    // unchanged.
                    listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                    // Returning true lets the detector report the release as handled, so
                    // onInterceptTouchEvent claims it for the RecyclerView instead of leaving it
                    // to the row.
                    return true;
                }
                // A tap on empty space between or below rows reports nothing and is not
                // intercepted.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Interception happens only when the detector says it handled the event; other touches,
        // such as drags, go on to the rows and to scrolling.
        return mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
