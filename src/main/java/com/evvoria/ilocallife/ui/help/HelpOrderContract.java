/*
 * Pairs the order screen's callback, which receives a fetched HelpOrder, with the presenter call
 * that fetches one by id.
 */
package com.evvoria.ilocallife.ui.help;

import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.BaseView;

public class HelpOrderContract {
    interface View extends BaseView {
        void updateHelpOrderViews(HelpOrder orderInfo);
    }

    interface Presenter extends BasePresenter<HelpOrderContract.View> {
        void fetchHelpOrder(String helpId);
    }
}
