/*
 * Opens a page named by a bundle. The "pageId" extra is read as a decimal number. For id 4, the
 * "pageParams" JSON becomes a HelpOrder, and that order's screen is opened. Any other id, or a
 * missing or non-numeric id, does nothing. A failure while opening id 4 is caught and only logged.
 */
package com.evvoria.ilocallife.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evvoria.ilocallife.bean.HelpOrder;
import com.google.gson.Gson;

public class PageRouter {

    public static final String EXTRA_PAGE_ID = "pageId";
    public static final String EXTRA_PAGE_PARAMS = "pageParams";

    public static void route(Activity activity, Bundle bundle) {
        String pageId = bundle.getString(EXTRA_PAGE_ID);
        String pageParams = bundle.getString(EXTRA_PAGE_PARAMS);
        switch (PageRouter.optInt(pageId, 0)) {
            case 4:// 打开调度单详情页面
                try {
                    HelpOrder helpOrder = new Gson().fromJson(pageParams, HelpOrder.class);
                    UINavUtils.navToHelpOrderActivity(activity,helpOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Example: "4" gives 4, while null, "" or "4a" give defaultValue, because parseInt throws and
     * the exception is caught.
     */
    public static int optInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value, 10);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
