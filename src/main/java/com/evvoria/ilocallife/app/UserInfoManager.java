/*
 * Keeps the signed-in user's session in a lazily created singleton and mirrors it into the
 * current_user_info preferences file. init restores the token, user id and IM credentials at
 * startup, sync writes them back, and logout clears both memory and file. A user counts as logged
 * in only while the token is non-empty, and getUserInfo drops the cached user whenever it is
 * empty. The current device position and map position are kept in memory only.
 */
package com.evvoria.ilocallife.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.ui.UINavUtils;

/**
 * 用户账户管理
 */
public class UserInfoManager {
    /**
     * Returned by getUserId whenever no logged-in user is cached.
     */
    public static final long VISITOR_USER_ID = 0;
    public static UserInfoManager sUserInfoManager;

    public static final String PREF_FILE_NAME = "current_user_info";

    public static final String PREF_IM_ID = "imId";
    public static final String PREF_IM_TOKEN = "imToken";
    public static final String PREF_USER_TOKEN = "token";
    public static final String PREF_USER_ID = "userId";

    private UserInfo userInfo;
    private String token;

    private LatLng mCurrentPosition;
    private LatLng mMapPosition;

    public static UserInfoManager getInstance() {
        if (sUserInfoManager == null) {
            sUserInfoManager = new UserInfoManager();
        }
        return sUserInfoManager;
    }

    /**
     * A null or empty token counts as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(UserInfoManager.getInstance().getToken());
    }

    /**
     * Clears memory first, then the whole preferences file; apply writes asynchronously, so the
     * file may still hold old values for a moment.
     */
    public static void logout() {
        UserInfoManager.getInstance().setToken("");
        UserInfoManager.getInstance().setUserInfo(null);

        Context context = App.getContext();
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 持久化当前用户信息
     */
    public static void sync() {
        // Goes through getUserInfo, so nothing is written while the token is empty.
        UserInfo userInfo = getInstance().getUserInfo();
        if (userInfo != null) {
            Context context = App.getContext();
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_IM_ID, userInfo.getImId());
            editor.putString(PREF_IM_TOKEN, userInfo.getImSign());
            editor.putString(PREF_USER_TOKEN, userInfo.getToken());
            editor.putLong(PREF_USER_ID, userInfo.getUserId());
            editor.apply();
        }
    }

    public static void init() {
        Context context = App.getContext();
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        // An empty saved token wipes the file, so leftover IM or user-id values are never restored
        // on their own.
        String token = sp.getString(PREF_USER_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();
        } else {
            String imId = sp.getString(PREF_IM_ID, "");
            String imToken = sp.getString(PREF_IM_TOKEN, "");
            // A missing id falls back to 0, the visitor id.
            long userId = sp.getLong(PREF_USER_ID, VISITOR_USER_ID);

            // Only these four fields are restored; any other UserInfo field stays at its default
            // until the user record is reloaded.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userId);
            userInfo.setToken(token);
            userInfo.setImId(imId);
            userInfo.setImSign(imToken);

            getInstance().setToken(token);
            getInstance().setUserInfo(userInfo);
        }
    }

    /**
     * Returns true when logged in; otherwise it opens the login screen if a context is given and
     * returns false right away, without waiting for the login result.
     */
    public static boolean login(Context context) {
        if (!isLogin()) {
            if (context != null) {
                UINavUtils.navToLoginActivity(context);
            }
            return false;
        }
        return true;
    }

    /**
     * userInfo must be non-null; its token replaces the current one even if it is empty, which
     * makes isLogin false.
     */
    public static void updateUserInfo(UserInfo userInfo) {
        getInstance().setUserInfo(userInfo);
        getInstance().setToken(userInfo.getToken());
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImId() {
        // Reads the field directly, skipping the login check that getUserInfo makes.
        return userInfo.getImId();
    }

    public String getImSign() {
        return userInfo.getImSign();
    }

    public static long getUserId() {
        // Goes through getUserInfo, so it returns 0 and clears the cached user whenever the token
        // is empty.
        return getInstance().getUserInfo() == null ? VISITOR_USER_ID : getInstance().getUserInfo().getUserId();
    }

    /**
     * 未登录时返回null
     */
    @Nullable
    public UserInfo getUserInfo() {
        // Side effect: with an empty token the cached user is discarded, so a later token does not
        // bring it back.
        if (!isLogin()) {
            this.userInfo = null;
        }
        return this.userInfo;
    }

    public LatLng getCurrentPosition() {
        return mCurrentPosition;
    }

    public LatLng optCurrentPosition() {
        // When no position has been set, the fixed coordinates below are stored, so later
        // getCurrentPosition calls return them too.
        if (mCurrentPosition == null) {
            mCurrentPosition = new LatLng(30.293937, 120.206105);
        }
        return mCurrentPosition;
    }

    public void setCurrentPosition(LatLng mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    public LatLng getMapPosition() {
        return mMapPosition;
    }

    public void setMapPosition(LatLng mMapPosition) {
        this.mMapPosition = mMapPosition;
    }

    public void setUserInfo(UserInfo userInfo) {
        // A null user leaves the token unchanged, so setUserInfo(null) alone does not log out;
        // logout also clears the token.
        if (userInfo != null) {
            this.token = userInfo.getToken();
        }
        this.userInfo = userInfo;
    }
}
