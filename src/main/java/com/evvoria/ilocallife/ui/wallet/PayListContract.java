/*
 * Declares the three-step Alipay binding flow between PayListActivity and PayListPresenter: fetch
 * auth info, open authorization, then bind with the returned code. It also declares the view
 * callback that shows the result.
 */
package com.evvoria.ilocallife.ui.wallet;

import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.BaseView;

public class PayListContract {
    interface Presenter extends BasePresenter<View> {
        //根据userId,获取授权信息
        void fetchAuthInfo(long userId);

        //跳转到授权页面
        void navAlipayAuth(long userId, String authInfo);

        //绑定支付宝账号，传入支付宝主账号userId即id,auth_code
        void bindAlipay(long userId, String authCode);
    }

    interface View extends BaseView {

        /**
         * Receives the text to display for the bound account.
         */
        void updateText(String info);
    }
}
