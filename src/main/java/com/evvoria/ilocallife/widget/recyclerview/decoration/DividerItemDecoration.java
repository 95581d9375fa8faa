/*
 * Reserves room for a divider next to each row in getItemOffsets and paints the drawable into that
 * room in onDraw; both use the same before/after rules, so the painted strip and the gap line up.
 * hasDividerBefore gives a leading divider only to the first row, and only when headers are
 * enabled. hasDividerAfter gives a trailing divider to every row but the last, and to the last too
 * when footers are enabled. Thickness is kept as dividerHeight for vertical lists and dividerWidth
 * for horizontal ones. With no drawable the gaps are still reserved but nothing is painted.
 */
package com.evvoria.ilocallife.widget.recyclerview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the rows of a linear list (orientation 1 = vertical, 0 = horizontal),
 * optionally also before the first row (header) and after the last (footer). The divider is a
 * drawable or a colour resource; its thickness defaults to the drawable's, or 1 px.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any orientation value other than 1 is treated as horizontal, both in the offsets and in
     * drawing.
     */
    private static final int VERTICAL = 1;

    protected int mOrientation;
    protected int dividerHeight;
    protected int dividerWidth;
    private Drawable mDivider;
    private boolean mHeaderDividersEnabled = false;
    private boolean mFooterDividersEnabled = false;

    /**
     * Uses the theme's list divider.
     */
    public DividerItemDecoration(Context context, int orientation) {
        // themeDivider yields null for a null context or a theme without listDivider, and then the
        // rows only get empty 1 px gaps.
        this(context, orientation, themeDivider(context));
    }

    /**
     * dividerRes may also be a colour resource.
     */
    public DividerItemDecoration(Context context, int orientation, @DrawableRes int dividerRes) {
        // A null context gives a null drawable, so offsets fall back to 1 px and onDraw paints
        // nothing.
        this(context, orientation, context != null ? ContextCompat.getDrawable(context, dividerRes) : null);
    }

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        mOrientation = orientation;
        mDivider = divider;
        // A drawable with no intrinsic size reports -1, as a ColorDrawable from a colour resource
        // does, so the thickness falls back to 1 px; a shape 2 px high gives dividerHeight 2.
        dividerHeight = divider != null && divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
        dividerWidth = divider != null && divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 1;
    }

    private static Drawable themeDivider(Context context) {
        if (context == null) {
            return null;
        }
        // Only the one attribute is requested, so it is read at index 0; the array is recycled at
        // once and must not be touched afterwards.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        a.recycle();
        return divider;
    }

    public int getHeight() {
        return dividerHeight;
    }

    /**
     * The divider's thickness in px, across the list in either orientation.
     */
    public void setHeight(int height) {
        // Both fields change so the value holds whichever orientation is in use, replacing any
        // intrinsic size taken in the constructor.
        dividerHeight = height;
        dividerWidth = height;
    }

    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        mHeaderDividersEnabled = headerDividersEnabled;
    }

    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        mFooterDividersEnabled = footerDividersEnabled;
    }

    private boolean hasDividerBefore(int position) {
        // Only adapter position 0 can get a leading divider; NO_POSITION (-1) never matches.
        return position == 0 && mHeaderDividersEnabled;
    }

    private boolean hasDividerAfter(int position, int itemCount) {
        // With 3 items, positions 0 and 1 always get a trailing divider and position 2 only with
        // footers; a view with NO_POSITION gets none.
        return position != RecyclerView.NO_POSITION && (position < itemCount - 1 || mFooterDividersEnabled);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Uses the layout state's count rather than the adapter's, so the last-row test matches
        // the pass being laid out.
        int itemCount = state.getItemCount();
        int before = hasDividerBefore(position) ? 1 : 0;
        int after = hasDividerAfter(position, itemCount) ? 1 : 0;
        if (mOrientation == VERTICAL) {
            // Vertical with dividerHeight 2 and headers on: position 0 of 3 gets top 2 and bottom
            // 2, while position 2 without footers gets 0 and 0.
            outRect.set(0, before * dividerHeight, 0, after * dividerHeight);
        } else {
            outRect.set(before * dividerWidth, 0, after * dividerWidth, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable the space reserved in getItemOffsets stays as a blank gap.
        if (mDivider == null) {
            return;
        }
        int itemCount = state.getItemCount();
        // Only attached children are visited, so dividers are painted just for rows currently laid
        // out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                // A vertical list's divider spans the parent's width inside its left and right
                // padding.
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // Adding the row's translation makes its dividers move with it while it is
                // animated.
                int ty = Math.round(child.getTranslationY());
                if (hasDividerBefore(position)) {
                    // The leading divider ends at the top edge of the row's margin box and extends
                    // dividerHeight above it, into the space from getItemOffsets.
                    int bottom = child.getTop() - params.topMargin + ty;
                    mDivider.setBounds(left, bottom - dividerHeight, right, bottom);
                    mDivider.draw(c);
                }
                if (hasDividerAfter(position, itemCount)) {
                    // The trailing divider starts just below the bottom margin: bottom 100, margin
                    // 4, no translation and height 2 give bounds from 104 to 106.
                    int top = child.getBottom() + params.bottomMargin + ty;
                    mDivider.setBounds(left, top, right, top + dividerHeight);
                    mDivider.draw(c);
                }
            } else {
                // A horizontal list's divider spans the parent's height inside its top and bottom
                // padding; the steps below mirror the vertical case along x.
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                int tx = Math.round(child.getTranslationX());
                if (hasDividerBefore(position)) {
                    // The leading divider ends at the left edge of the row's margin box and
                    // extends dividerWidth to its left.
                    int right = child.getLeft() - params.leftMargin + tx;
                    mDivider.setBounds(right - dividerWidth, top, right, bottom);
                    mDivider.draw(c);
                }
                if (hasDividerAfter(position, itemCount)) {
                    int left = child.getRight() + params.rightMargin + tx;
                    mDivider.setBounds(left, top, left + dividerWidth, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }
}
