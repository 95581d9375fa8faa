/*
 * Tests three shared widgets: Banner auto-play and tap index, RecyclerBaseAdapter's mapping from a
 * clicked view to its row, and CustomItemTouchHelperCallback deleting a row dragged onto a
 * destination view. Rows is a small adapter whose "add" item has its own view type; it swaps items
 * on move, removes them on delete and records every drag-state change. showList() puts the
 * adapter's list in a 300 px RecyclerView above a 100 px TextView used as the bin, and lays both
 * out. The adapter shares the test's items list, so a deletion shows directly in items.
 */
package com.evvoria.ilocallife.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.common.R;
import com.evvoria.ilocallife.common.widget.banner.Banner;
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter;
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder;
import com.evvoria.ilocallife.widget.recyclerview.itemtouch.CustomItemTouchHelperCallback;
import com.evvoria.ilocallife.widget.recyclerview.itemtouch.ItemTouchHelperAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Rows as FeedbackActivity's image grid handles them. */
    static class Rows extends RecyclerBaseAdapter<String> implements ItemTouchHelperAdapter {
        /**
         * Each newState passed to the adapter is appended in order, so the sequence can be
         * compared at the end.
         */
        final List<Integer> dragStates = new ArrayList<>();

        @Override protected RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) { return new ViewHolder(itemView); }
        @Override protected int getItemLayoutId(int viewType) { return android.R.layout.simple_list_item_2; }
        /**
         * "add" gets view type 1 and every other item type 0; the callback gives the add cell no
         * movement flags.
         */
        @Override public int getItemViewType(int position) { return "add".equals(getItem(position)) ? 1 : 0; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
        /**
         * Moving swaps the two entries in the backing list in place.
         */
        @Override public void onMove(int fromPosition, int toPosition) { Collections.swap(mDataSet, fromPosition, toPosition); }
        @Override public void onSwipe(int position) {}
        @Override public void onDragStateChanged(int oldState, int newState) { dragStates.add(newState); }
        @Override public void onDelete(RecyclerView.ViewHolder viewHolder) {
            // The adapter position is read before notifying, so the same index is removed and then
            // reported.
            mDataSet.remove(viewHolder.getAdapterPosition());
            notifyItemRemoved(viewHolder.getAdapterPosition());
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, adapter and
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Rows rows = new Rows();
    /**
     * A mutable copy, since deleting from it through the adapter must work.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "add"));
    private TextView bin;

    private RecyclerView showList(RecyclerView.LayoutManager layoutManager) {
        // The adapter keeps this same list instance, which the click test checks with assertSame.
        rows.setDataSet(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(rows);
        bin = new TextView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Sizes are in pixels; the bin sits directly under the 300 px list, which the drag test
        // relies on.
        root.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, 300);
        root.addView(bin, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        activity.setContentView(root);
        // Runs the pending layout so view holders and view positions exist before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void bannerPlaysAndReportsTheTappedIndex() {
        Banner banner = new Banner(activity);
        activity.setContentView(banner);
        List<Integer> taps = new ArrayList<>();
        banner.setBannerStyle(1);
        banner.setBannerAdapter(new Banner.Adapter() {
            @Override public void displayBannerView(android.content.Context context, Object path, View bannerView) { bannerView.setTag(path); }
            @Override public View createBannerView(android.content.Context context) { return new ImageView(context); }
        });
        banner.setImages(Arrays.asList("a", "b", "c"));
        banner.isAutoPlay(true);
        banner.setDelayTime(1000);
        banner.setIndicatorGravity(6);
        banner.start();
        // The tap listener is set after start() and still receives taps.
        banner.setOnBannerListener(taps::add);
        // One indicator child per image, three here.
        assertEquals(3, ((LinearLayout) banner.findViewById(R.id.bannerIndicator)).getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the 1000 ms delay, auto-play has moved the pager from item 0 to item 1.
        assertEquals(1, ((ViewPager) banner.findViewById(R.id.bannerViewPager)).getCurrentItem());
        // The banner adapter tags each view with its path, so the view tagged "c" is the third
        // image and reports index 2.
        banner.findViewWithTag("c").performClick();
        assertEquals(Collections.singletonList(2), taps);
    }

    @Test
    public void adapterClickGivesTheRowOfTheClickedView() {
        RecyclerView list = showList(new LinearLayoutManager(activity));
        assertSame(items, rows.getDataSet());
        // -2 is a starting value that no callback produces, so the assertions show each call
        // really set it.
        int[] clicked = {-2};
        rows.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener(list) {
            @Override public void onItemClick(View v, int position) { clicked[0] = position; }
        });
        // Clicking a child view inside row 2 still reports row 2, so the listener finds the row
        // that holds the view.
        rows.getOnItemClickListener().onClick(list.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.text1));
        assertEquals(2, clicked[0]);
        // The bin is outside the list, so the click reports -1.
        rows.getOnItemClickListener().onClick(bin);
        assertEquals(-1, clicked[0]);
    }

    @Test
    public void draggingAnItemOntoTheBinDeletesItOnRelease() {
        // Four columns put all three items in one row above the bin.
        RecyclerView grid = showList(new GridLayoutManager(activity, 4));
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(rows);
        callback.setDestView(bin);
        callback.setDragEnable(true);
        callback.setSwipeEnable(false);
        // The last cell (the add button) stays put.
        assertEquals(0, callback.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(2)));

        RecyclerView.ViewHolder held = grid.findViewHolderForAdapterPosition(0);
        // The distance from the held cell's top to the bin's top; moving by it puts the cell over
        // the bin.
        float dy = bin.getTop() - held.itemView.getTop();
        held.itemView.setTranslationY(dy);
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onChildDraw(new Canvas(), grid, held, 0, dy, ItemTouchHelper.ACTION_STATE_DRAG, true);
        // While it is held over the bin the cell is drawn at 0.65 alpha, and nothing is deleted
        // yet.
        assertEquals(0.65f, held.itemView.getAlpha(), 0.01f);
        assertEquals(3, items.size());

        // Releasing the drag, then drawing once more with isCurrentlyActive false over the bin,
        // deletes the held item "a".
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        callback.onChildDraw(new Canvas(), grid, held, 0, dy, ItemTouchHelper.ACTION_STATE_DRAG, false);
        assertEquals(Arrays.asList("b", "add"), items);
        // The adapter saw drag states 1, 2 and then 0, in that order.
        assertEquals(Arrays.asList(1, 2, 0), rows.dragStates);
    }
}
