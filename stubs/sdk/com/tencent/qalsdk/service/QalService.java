// Stand-in for the QAL SDK's service: only its static application context, set by TIMManager.init.
package com.tencent.qalsdk.service;

import android.content.Context;

public class QalService {
    public static Context context;
}
