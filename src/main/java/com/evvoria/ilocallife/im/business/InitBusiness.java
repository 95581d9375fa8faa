package com.evvoria.ilocallife.im.business;

import android.content.Context;

import com.evvoria.ilocallife.im.event.MessageEvent;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;

/**
 * 初始化IM SDK.
 */
public class InitBusiness {

    /**
     * @param logLevel the ordinal of a TIMLogLevel
     */
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().setLogLevel(TIMLogLevel.values()[logLevel]);
        TIMManager.getInstance().init(context);
        // From now on new and revoked messages reach MessageEvent's observers.
        MessageEvent.getInstance();
    }
}
