/*
 * Fetches one help order through HelpService and passes it to the attached view; on failure the
 * error message is shown as a toast.
 */
package com.evvoria.ilocallife.ui.help;

import android.support.v4.util.ArrayMap;

import com.evvoria.ilocallife.api.HelpService;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;
import com.evvoria.ilocallife.http.ApiResponseObserver;
import com.evvoria.ilocallife.http.exception.ResponseException;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.http.retrofit.RetrofitClientExtKt;
import com.evvoria.ilocallife.util.ToastUtils;

/**
 * Presenter for the help order screen. It fetches one order.
 */
public class HelpOrderPresenter extends BasePresenterImpl<HelpOrderContract.View> implements HelpOrderContract.Presenter {

    @Override
    public void fetchHelpOrder(String helpId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The helpId argument is sent as the value of the orderId parameter.
        params.put("orderId", helpId);
        RetrofitClientExtKt.submitRequestOf(RetrofitClient.Companion.service(HelpService.class).fetchHelpOrder(params),
                this, new ApiResponseObserver<HelpOrder>(getView().getContext()) {
                    @Override
                    public void onResponse(HelpOrder data) {
                        // The result is dropped when the view has detached in the meantime or the
                        // body is null.
                        if (isViewAttached() && data != null) {
                            getView().updateHelpOrderViews(data);
                        }
                    }

                    @Override
                    public void onError(ResponseException e) {
                        // Shown even after the view has gone, since this path does not check
                        // isViewAttached.
                        ToastUtils.showMessageShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
