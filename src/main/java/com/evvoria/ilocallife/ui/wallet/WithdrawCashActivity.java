/*
 * Cash withdrawal screen that only inflates activity_withdraw_cash and pairs it with an empty
 * WithdrawCashPresenter. It defines no click handling or data loading of its own.
 */
package com.evvoria.ilocallife.ui.wallet;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;

public class WithdrawCashActivity extends MVPActionBarActivity<WithdrawCashContract.View, WithdrawCashPresenter> implements WithdrawCashContract.View {

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup contentContainer) {
        return inflateContentView(R.layout.activity_withdraw_cash);
    }

    @NonNull
    @Override
    protected WithdrawCashPresenter createPresenter() {
        return new WithdrawCashPresenter();
    }
}
