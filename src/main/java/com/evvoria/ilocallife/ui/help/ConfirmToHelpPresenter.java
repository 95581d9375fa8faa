package com.evvoria.ilocallife.ui.help;

import android.support.v4.util.ArrayMap;

import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.common.mvp.BasePresenterImpl;

import java.util.Map;

public class ConfirmToHelpPresenter
        extends BasePresenterImpl<ConfirmToHelpContract.View>
        implements ConfirmToHelpContract.Presenter {
    @Override
    public void submitHelpOrder(String helpId) {
        // Continues only when UserInfoManager.login returns true for the view's context.
        if (UserInfoManager.login(getView().getContext())) {
            // Request parameters are keyed "userId" and "helpId". Both values are strings.
            Map<String, String> params = new ArrayMap<>();
            params.put("userId", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
            params.put("helpId", helpId);
            getView().showLoadingDialog();
        }
    }
}
