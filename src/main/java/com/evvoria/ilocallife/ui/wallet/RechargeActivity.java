/*
 * Recharge screen that only inflates activity_recharge and pairs it with an empty
 * RechargePresenter. It defines no click handling or data loading of its own.
 */
package com.evvoria.ilocallife.ui.wallet;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;

public class RechargeActivity extends MVPActionBarActivity<RechargeContract.View, RechargePresenter> implements RechargeContract.View {

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup contentContainer) {
        return inflateContentView(R.layout.activity_recharge);
    }

    @NonNull
    @Override
    protected RechargePresenter createPresenter() {
        return new RechargePresenter();
    }
}
