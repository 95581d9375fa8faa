package com.evvoria.ilocallife.ui.help;

import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.BaseView;

/**
 * Pairs a view that can open the resulting order screen with a presenter that submits an order for
 * a help id.
 */
public class ConfirmToHelpContract {
    interface View extends BaseView {
        void navToHelpOrderActivity(HelpOrder helpOrder);
    }

    interface Presenter extends BasePresenter<View> {
        void submitHelpOrder(String helpId);
    }
}
