package com.evvoria.ilocallife.ui.help;

import android.support.v4.util.ArrayMap;

import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;

/**
 * Presenter for the help order screen. It builds the request for one order.
 */
public class HelpOrderPresenter extends BasePresenterImpl<HelpOrderContract.View> implements HelpOrderContract.Presenter {

    @Override
    public void fetchHelpOrder(String helpId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The id passed in is put under the request key "orderId".
        params.put("orderId", helpId);
    }

}
