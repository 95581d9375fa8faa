/*
 * Screen for binding an Alipay account. Tapping bind_alipay asks the presenter to start
 * authorization for the current user id. The presenter later pushes the bound account text back
 * through updateText into alipayAccount. Other clicks fall through to the base activity.
 */
package com.evvoria.ilocallife.ui.wallet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;

public class PayListActivity extends MVPActionBarActivity<PayListContract.View, PayListPresenter> implements PayListContract.View {
    Button bindAlipay;
    TextView alipayAccount;

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup contentContainer) {
        return inflateContentView(R.layout.activity_pay_list);
    }

    @NonNull
    @Override
    protected PayListPresenter createPresenter() {
        return new PayListPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        bindAlipay = (Button) findViewById(R.id.bind_alipay);
        alipayAccount = (TextView) findViewById(R.id.alipay_account);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_alipay:
                // The whole fetch, authorize and bind chain runs asynchronously in the presenter,
                // so this call returns at once.
                getMPresenter().fetchAuthInfo(UserInfoManager.getUserId());
                break;
            default:
                super.onClick(v);
        }

    }

    @Override
    public void updateText(String info) {
        alipayAccount.setText(info);
    }
}
