/*
 * Three Robolectric checks of shared app rules: the page counter kept by PageMemoHelper,
 * cancelling disposables that RxApiManager holds under a tag, and which pull-to-refresh calculator
 * class CalculatorManager matches to a scrollable view. Each test drives the real object and
 * asserts only on what it returns or on the disposed state.
 */
package com.evvoria.ilocallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evvator.xpulltorefresh.CalculatorManager;
import com.evvator.xpulltorefresh.PullToRefreshLayout;
import com.evvator.xpulltorefresh.calculator.ListViewCalculator;
import com.evvator.xpulltorefresh.calculator.RecyclerViewCalculator;
import com.evvoria.ilocallife.bean.memo.PageMemoHelper;
import com.evvoria.ilocallife.http.retrofit.RxApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void pagingMemo() {
        PageMemoHelper memo = new PageMemoHelper();
        // As asserted, a refresh sets the position to 1 and each following load-more adds one,
        // giving 2 and then 3.
        assertEquals(1, memo.updateRefreshStatus(true).getPosition());
        assertEquals(2, memo.updateRefreshStatus(false).getPosition());
        assertEquals(3, memo.updateRefreshStatus(false).getPosition());
        // After restore the position reads 2, one below the 3 reached before, and a refresh
        // afterwards still returns to 1.
        memo.restore();
        assertEquals(2, memo.getPosition());
        assertEquals(1, memo.updateRefreshStatus(true).getPosition());
    }

    @Test
    public void rxApiManagerCancelsByTag() {
        Disposable first = Disposables.empty();
        Disposable second = Disposables.empty();
        RxApiManager.get().add("first", first);
        RxApiManager.get().add("second", second);
        // Cancelling one tag disposes only the disposable stored under it; cancelAll then disposes
        // the one left.
        RxApiManager.get().cancel("first");
        assertTrue(first.isDisposed());
        assertFalse(second.isDisposed());
        RxApiManager.get().cancelAll();
        assertTrue(second.isDisposed());
    }

    @Test
    public void calculatorForRecyclerAndListView() {
        Context context = RuntimeEnvironment.getApplication();
        ListView listView = new ListView(context);
        // findCalculator returns a calculator class, not an instance, and null for a plain View
        // that matches none.
        assertEquals(RecyclerViewCalculator.class, CalculatorManager.findCalculator(new RecyclerView(context)));
        assertEquals(ListViewCalculator.class, CalculatorManager.findCalculator(listView));
        assertNull(CalculatorManager.findCalculator(new View(context)));
        // createCalculator builds an instance of the given class for a layout and the list view it
        // wraps.
        assertTrue(CalculatorManager.createCalculator(ListViewCalculator.class,
                new PullToRefreshLayout(context), listView) instanceof ListViewCalculator);
    }
}
