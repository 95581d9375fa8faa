// Stand-in for the payment service's sign-in task: payment sign-in is not available here, so every
// request is refused (a result whose status is not the success status 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "payment sign-in is not available");
        result.put("result", "");
        return result;
    }
}
