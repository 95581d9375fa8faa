/*
 * Wallet screen built on an action-bar MVP activity that turns taps on its entries into
 * navigation. Recharge and withdraw go through dedicated UINavUtils helpers, and the pay list
 * opens PayListActivity by class through the generic helper.
 */
package com.evvoria.ilocallife.ui.wallet;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.ui.UINavUtils;

/**
 * 我的钱包：充值、提现和支付账户的入口
 */
public class MyWalletActivity extends MVPActionBarActivity<MyBalancesContract.View, MyBalancesPresenter> implements MyBalancesContract.View {

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        return inflateContentView(R.layout.activity_my_wallet);
    }

    @NonNull
    @Override
    protected MyBalancesPresenter createPresenter() {
        return new MyBalancesPresenter();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, so each entry in the layout must carry one of these
        // ids to be routed.
        switch (v.getId()) {
            case R.id.tv_recharge:
                UINavUtils.gotoRechargeActivity(this);
                break;
            case R.id.tv_withdraw_cash:
                UINavUtils.gotoWithdrawCashActivity(this);
                break;
            case R.id.tv_pay_list:
                UINavUtils.navToActivity(this, PayListActivity.class);
                break;
            // Ids not listed here go on to the base class's onClick.
            default:
                super.onClick(v);
        }
    }
}
