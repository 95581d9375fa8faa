/*
 * Presenter for the payment confirmation screen. All its behaviour comes from BasePresenterImpl.
 */
package com.evvoria.ilocallife.ui.wallet

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl

class ConfirmPaymentPresenter: BasePresenterImpl<ConfirmPaymentContract.View>(),ConfirmPaymentContract.Presenter{

}
