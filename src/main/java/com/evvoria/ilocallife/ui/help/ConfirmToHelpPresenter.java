/*
 * Submits an order to help with one help item and reports the outcome to ConfirmToHelpActivity. It
 * puts the logged-in user's id and the help id into a parameter map, shows a loading dialog and
 * sends the request through HelpService. A returned order makes the view open the order screen,
 * while an error shows its message as a toast. The loading dialog is dismissed in onComplete,
 * which the error path also calls directly.
 */
package com.evvoria.ilocallife.ui.help;

import android.support.v4.util.ArrayMap;

import com.evvoria.ilocallife.api.HelpService;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.HelpOrder;
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;
import com.evvoria.ilocallife.http.ApiResponseObserver;
import com.evvoria.ilocallife.http.exception.ResponseException;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.http.retrofit.RetrofitClientExtKt;
import com.evvoria.ilocallife.util.ToastUtils;

import java.util.Map;

public class ConfirmToHelpPresenter
        extends BasePresenterImpl<ConfirmToHelpContract.View>
        implements ConfirmToHelpContract.Presenter {
    @Override
    public void submitHelpOrder(String helpId) {
        // The request is built and sent only when UserInfoManager.login returns true; otherwise
        // this method does nothing more.
        if (UserInfoManager.login(getView().getContext())) {
            Map<String, String> params = new ArrayMap<>();
            params.put("userId", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
            params.put("helpId", helpId);
            // The dialog is shown before the request starts, so it covers the whole call.
            getView().showLoadingDialog();
            RetrofitClientExtKt.submitRequestOf(RetrofitClient.Companion.service(HelpService.class).submitHelpOrder(params),
                    this, new ApiResponseObserver<HelpOrder>(getView().getContext()) {
                        @Override
                        public void onResponse(HelpOrder data) {
                            // The view may have been detached while the request was in flight; a
                            // null order is ignored, so the user stays on the confirm screen.
                            if (isViewAttached() && data != null) {
                                getView().navToHelpOrderActivity(data);
                            }
                        }

                        @Override
                        public void onError(ResponseException e) {
                            ToastUtils.showMessageShort(e.getMessage());
                            // Calling onComplete here dismisses the loading dialog on failure as
                            // well.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            // The view check avoids touching a detached activity when the response
                            // arrives late.
                            if (isViewAttached()) {
                                getView().dismissLoadingDialog();
                            }
                        }
                    });
        }
    }
}
