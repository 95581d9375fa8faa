/*
 * Declares the empty presenter and view interfaces for the withdrawal screen, built on the MVP
 * base types.
 */
package com.evvoria.ilocallife.ui.wallet;

import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.BaseView;

public class WithdrawCashContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {

    }
}
