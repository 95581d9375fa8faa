/*
 * Exercises the three MVP base screens, the action-bar activity, the plain activity and the
 * fragment, through small subclasses whose content view is a TextView and whose presenter is kept
 * in a field. Before each test a listener is set on the shared PresenterHelper, and it records
 * attach and detach calls in events. checkScreen applies the same rules to every screen: content
 * stays hidden under a loading bar until the presenter hides the bar, and one loading dialog is
 * shown and then removed. The last test checks that a dialog restored by recreation can still be
 * dismissed.
 */
package com.evvoria.ilocallife.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;
import com.evvoria.ilocallife.common.mvp.BaseView;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.common.mvp.MVPBaseActivity;
import com.evvoria.ilocallife.common.mvp.MVPBaseFragment;
import com.evvoria.ilocallife.common.mvp.PresenterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MvpBaseScreensTest {

    /**
     * The empty presenter only links each screen to its view, so the checks can reach the screen
     * through presenter.getView().
     */
    public static class Presenter extends BasePresenterImpl<BaseView> {}

    public static class BarScreen extends MVPActionBarActivity<BaseView, Presenter> {
        View content;
        Presenter presenter;

        @Override protected void onCreate(Bundle savedInstanceState) {
            setShowContentLoading(true);
            super.onCreate(savedInstanceState);
        }
        /**
         * Keeps the created view so the checks can find its parent frame and read its visibility.
         */
        @Override protected View createContentView(ViewGroup parent) { return content = new TextView(this); }
        @Override protected Presenter createPresenter() { return presenter = new Presenter(); }
    }

    public static class PlainScreen extends MVPBaseActivity<BaseView, Presenter> {
        View content;
        Presenter presenter;

        @Override protected void onCreate(Bundle savedInstanceState) {
            setShowLoading(true);
            super.onCreate(savedInstanceState);
        }
        @Override protected View createContentView(ViewGroup container) { return content = new TextView(this); }
        @Override protected Presenter createPresenter() { return presenter = new Presenter(); }
    }

    public static class Screen extends MVPBaseFragment<BaseView, Presenter> {
        View content;

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment sets its flag after super.onCreate, which still comes before its view
            // is created, since onCreateView follows onCreate.
            setShowLoading(true);
        }
        @Override protected View createContentView(ViewGroup container) { return content = new TextView(getContext()); }
        @Override protected Presenter createPresenter() { return new Presenter(); }
    }

    /**
     * Filled by the listener set in listenToPresenters; each test instance starts with an empty
     * list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void listenToPresenters() {
        PresenterHelper.getInstance().setOnLifeCircleListener(new PresenterHelper.OnLifeCircleListener() {
            @Override public void onAttachView(BasePresenter<?> p) { events.add("attach"); }
            @Override public void onDetachView(BasePresenter<?> p) { events.add("detach"); }
        });
    }

    /** Content waits under the loading bar until the presenter hides it; the dialog comes and goes. */
    private static void checkScreen(Presenter presenter, View content, FragmentManager fm) {
        // Searches the content's parent frame for the ContentLoadingProgressBar; the last one
        // found is kept, and the check fails with a NullPointerException if there is none.
        ViewGroup frame = (ViewGroup) content.getParent();
        View bar = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ContentLoadingProgressBar) bar = frame.getChildAt(i);
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        // While loading, the content is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, content.getVisibility());
        presenter.getView().hideContentLoadingView();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());

        presenter.getView().showLoadingDialog();
        presenter.getView().showLoadingDialog(); // again before the first has shown: still one dialog
        // Idling the main looper lets the pending fragment transaction run, so the dialog can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(BaseView.TAG_LOADING_DIALOG);
        assertTrue(dialog.getDialog().isShowing());
        presenter.getView().dismissLoadingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismissal and another idle, no fragment is left under the tag.
        assertNull(fm.findFragmentByTag(BaseView.TAG_LOADING_DIALOG));
    }

    @Test
    public void actionBarScreen() {
        ActivityController<BarScreen> controller = Robolectric.buildActivity(BarScreen.class).setup();
        BarScreen screen = controller.get();
        // MVPActionBarActivity must provide a support action bar.
        assertNotNull(screen.getSupportActionBar());
        checkScreen(screen.presenter, screen.content, screen.getSupportFragmentManager());

        screen.content.setVisibility(View.INVISIBLE);
        // hideLoadingView makes the content visible again even after it was hidden by hand.
        screen.hideLoadingView();
        assertEquals(View.VISIBLE, screen.content.getVisibility());

        // Selecting the home item must finish the activity.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
        controller.destroy();
        // Destroying the screen detaches the view, and the listener must have seen exactly one
        // attach followed by one detach.
        assertFalse(screen.presenter.isViewAttached());
        assertEquals(Arrays.asList("attach", "detach"), events);
    }

    @Test
    public void plainScreen() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        checkScreen(screen.presenter, screen.content, screen.getSupportFragmentManager());
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fragmentScreen() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Screen screen = new Screen();
        // commitNow runs the transaction at once, so the fragment's view exists for the checks
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // The content view must sit directly in the helper's content layout.
        assertSame(screen.getContentViewHelper().getContentLayout(), screen.content.getParent());
        // The fragment's loading dialog is looked up in its child fragment manager, not in the
        // host activity's.
        checkScreen(screen.mPresenter, screen.content, screen.getChildFragmentManager());
    }

    /** Shows the dialog and recreates the screen: the dialog restored with it is still dismissed. */
    private static <A extends FragmentActivity & BaseView> void recreateUnderDialog(Class<A> type) {
        // The bound type lets both activity classes be driven through the same BaseView calls.
        ActivityController<A> screen = Robolectric.buildActivity(type).setup();
        screen.get().showLoadingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation restores the shown dialog fragment into the new activity, so
        // dismissLoadingDialog on the new instance must find and remove it.
        screen.recreate();
        screen.get().dismissLoadingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(BaseView.TAG_LOADING_DIALOG));
    }

    @Test
    public void aDialogRestoredByRecreationIsStillDismissed() {
        recreateUnderDialog(BarScreen.class);
        recreateUnderDialog(PlainScreen.class);
    }
}
