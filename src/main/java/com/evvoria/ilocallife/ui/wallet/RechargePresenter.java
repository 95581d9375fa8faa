/*
 * Presenter for the recharge screen; it adds nothing to BasePresenterImpl.
 */
package com.evvoria.ilocallife.ui.wallet;

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;

public class RechargePresenter extends BasePresenterImpl<RechargeContract.View> implements RechargeContract.Presenter {

}
