/*
 * Sets up process-wide services when the application starts: Bugly crash and upgrade reporting,
 * device info, restoring the saved user session, HTTP and Retrofit config, toasts, a presenter
 * hook, IM offline push and Xiaomi push. The presenter hook ties request lifetimes to views by
 * cancelling a presenter's pending RxApiManager requests when its view detaches. Xiaomi
 * registration and the IM offline push listener run only in the main process, while the other
 * steps run in every process the app starts. The pushRegId field is held in memory only.
 */
package com.evvoria.ilocallife.app;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.MyApplication;
import com.evvoria.ilocallife.common.mvp.BasePresenter;
import com.evvoria.ilocallife.common.mvp.PresenterHelper;
import com.evvoria.ilocallife.http.HttpConfig;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.http.retrofit.RxApiManager;
import com.evvoria.ilocallife.util.Foreground;
import com.evvoria.ilocallife.util.LogUtils;
import com.evvoria.ilocallife.util.PushUtil;
import com.evvoria.ilocallife.util.ToastUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class App extends MyApplication {

    public static final String TAG = "App";

    /**
     * Credentials passed to MiPushClient.registerPush during onCreate.
     */
    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    /**
     * Only set through setPushRegId and never persisted, so it is null after each process start
     * until set again.
     */
    private String pushRegId;

    private boolean live = true;

    static {
        // 允许在低版本系统上通过资源使用vector图片
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Casts the instance returned by MyApplication.getInstance, so it only works while that
     * instance is this App.
     */
    public static App getApplication() {
        return (App) getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logSystemTime();
        initBugly();
        AppDevice.INSTANCE.init(this);
        // Restores the saved login before the HTTP setup that follows.
        UserInfoManager.init();
        HttpConfig.init(this);
        RetrofitClient.Companion.init(this);
        ToastUtils.init(this);

        // Requests are registered in RxApiManager per presenter, so detaching cancels everything
        // that presenter started.
        PresenterHelper.getInstance().setOnLifeCircleListener(new PresenterHelper.OnLifeCircleListener() {
            @Override
            public void onAttachView(BasePresenter<?> presenter) {

            }

            @Override
            public void onDetachView(BasePresenter<?> presenter) {
                RxApiManager.get().cancel(presenter);
            }
        });

        initIm();

        // Registers only when shouldInit finds this pid running under the package name, so a
        // secondary process does not register again.
        if (shouldInit()) {
            MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }
        initPhotoGallery();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, loads the secondary dex files before any startup code
        // that needs them.
        MultiDex.install(base);
    }

    private void initBugly() {
        // The debug flag comes from AppConfig.DEBUG, which is false unless changed before this
        // runs.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", AppConfig.DEBUG);
        Beta.enableHotfix = false;
        Beta.autoInit = true;
        Beta.largeIconId = R.mipmap.ic_app_launcher;
        Beta.smallIconId = R.drawable.mipush_small_notification;
        Bugly.setIsDevelopmentDevice(getApplicationContext(), AppConfig.DEBUG);
    }

    private void initPhotoGallery() {
    }

    private void initIm() {
        // Foreground is set up in every process; the offline push listener below is only set in
        // the main process.
        Foreground.init(this);
        // 只在主进程中设置离线推送监听
        if (MsfSdkUtils.isMainProcess(this)) {
            TIMManager.getInstance().setOfflinePushListener(notification -> {
                // Only notifications whose group option is ReceiveAndNotify are shown; other
                // options are dropped silently.
                if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                    //消息被设置为需要提醒
                    PushUtil.Companion.getInstance().pushNotifyOffline(notification);
                }
            });
        }
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name;
     * a null ActivityManager gives false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setPushRegId(String pushRegId) {
        this.pushRegId = pushRegId;
    }

    public String getPushRegId() {
        return pushRegId;
    }

    public void logSystemTime() {
        // Logs the current epoch time in milliseconds at debug level.
        LogUtils.d(TAG, String.valueOf(System.currentTimeMillis()));
    }
}
