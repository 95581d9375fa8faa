/*
 * Shows the settings screen inside an action-bar MVP activity and performs a logout when a
 * SettingsLogoutEvent arrives on the EventBus. onCreate adds the settings fragment on first
 * creation only and registers the activity with the bus, and onDestroy unregisters it, so events
 * are received only between those two calls. The handler runs on the main thread. It clears local
 * user state and starts an IM sign-out whose failure is only logged, then finishes the activity
 * without waiting for the IM result.
 */
package com.evvoria.ilocallife.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.SettingsLogoutEvent;
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity;
import com.evvoria.ilocallife.util.LogUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts SettingsFragment and carries out the logout it asks for with a SettingsLogoutEvent.
 */
public class SettingsActivity extends MVPActionBarActivity<SettingsContract.View, SettingsPresenter> implements SettingsContract.View {

    private static final String TAG = "SettingsActivity";

    @NonNull
    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        return inflateContentView(R.layout.activity_settings);
    }

    @NonNull
    @Override
    protected SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation after a configuration change the fragment manager restores the fragment
        // itself, so adding it again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from keeping a reference to a
        // destroyed activity or delivering a logout to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears the session, signs out of IM and goes back to the main screen, which opened this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(SettingsLogoutEvent event) {
        UserInfoManager.logout();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.d(TAG, "IM logout failed: " + code + " " + desc);
            }
        });
        // finish runs right after the IM logout starts, so its callback may arrive after the
        // activity is gone; the callback only writes to the log.
        finish();
    }
}
