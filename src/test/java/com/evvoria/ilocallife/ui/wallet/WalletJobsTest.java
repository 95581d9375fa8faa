/*
 * Covers wallet navigation and payment screens with a TestServer user signed in. The first test
 * goes from the main screen's drawer to MyWalletActivity, then uses opens() to check that each
 * wallet row starts its screen. opens() clicks a view, checks the class of the started activity,
 * builds that activity from the recorded intent and requires that it stays open. The second test
 * binds Alipay, first through the screen, whose sign-in is refused by the payment library, then
 * through PayListPresenter directly. The last test only checks that the confirm-payment screen
 * shows its goods list.
 */
package com.evvoria.ilocallife.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Both server tests sign in with this same phone number.
     */
    private static final String PHONE = "13900001501";

    private static <T extends Activity> T opens(Activity from, int viewId, Class<T> cls) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        // A screen that finished at once during setup would mean it rejected the intent it was
        // given.
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Test
    public void drawerOpensTheWalletWhoseRowsOpenRechargeWithdrawAndAccounts() {
        TestServer.start();
        TestServer.signIn(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // Passing false opens the drawer without animation, so no animation frames need to run.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the selection handler directly instead of tapping the menu row.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_my_wallet));
        // One second of main-looper time lets the posted work from the selection run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.closeDrawer(GravityCompat.START, false); // the closing slide ends
        // The wallet launch is read only once the drawer has closed.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, next).setup().get();

        opens(wallet, R.id.tv_recharge, RechargeActivity.class);
        opens(wallet, R.id.tv_withdraw_cash, WithdrawCashActivity.class);
        opens(wallet, R.id.tv_pay_list, PayListActivity.class);
    }

    @Test
    public void bindAsksTheServerForTheSignedInUsersSignInWhichThePaymentLibraryRefuses() {
        TestServer.start();
        long userId = TestServer.signIn(PHONE).getUserId();
        PayListActivity a = Robolectric.buildActivity(PayListActivity.class).setup().get();
        // bindAlipay is a field the test reaches directly on the activity.
        a.bindAlipay.performClick();
        // Waits for any toast, which marks the end of the sign-in attempt; it must then report
        // failure.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
        assertTrue(UserInfoManager.isLogin()); // the server took the request as the user's own

        // after a sign-in that succeeds, the auth code is bound on the server
        PayListPresenter presenter = new PayListPresenter();
        // Attaching the screen as the view lets the presenter's result update this activity's
        // account label.
        presenter.attachView(a);
        presenter.bindAlipay(userId, "auth-code-1");
        // The label switches to the bound text only after the server accepts the auth code.
        TestServer.waitFor(() -> "已绑定".equals(a.alipayAccount.getText().toString()));
    }

    @Test
    public void confirmPaymentShowsItsGoodsAmountList() {
        // The intent carries no extras, yet the goods list must still be shown with its adapter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPaymentActivity.class);
        ConfirmPaymentActivity a = Robolectric.buildActivity(ConfirmPaymentActivity.class, intent).setup().get();
        RecyclerView goods = a.findViewById(R.id.rcvOrderGoods);
        assertTrue(goods.isShown());
        assertTrue(goods.getAdapter() instanceof ConfirmPaymentActivity.GoodsAmountAdapter);
    }
}
