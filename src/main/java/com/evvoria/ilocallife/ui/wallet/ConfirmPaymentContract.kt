/*
 * Pairs the payment confirmation view and presenter interfaces, which add nothing to their base
 * types.
 */
package com.evvoria.ilocallife.ui.wallet

import com.evvoria.ilocallife.common.mvp.BasePresenter
import com.evvoria.ilocallife.common.mvp.BaseView

class ConfirmPaymentContract{
    interface View:BaseView{

    }
    interface Presenter:BasePresenter<View>{

    }
}
