package com.evvoria.ilocallife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.ImUserInfo;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test support: one in-process stand-in server for the test run, the app pointed at it, sign-in, waiting. */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /**
     * Starts the server once, and points the running app's host setting and API client at it. Each test
     * gets a new app, so the session held in static fields is read again from its (empty) preferences.
     */
    public static StubServer start() {
        UserInfoManager.sUserInfoManager = null;
        UserInfoManager.init();
        ImUserInfo.getInstance().setId(null);
        if (server == null) {
            server = StubServer.start(0);
        }
        String host = "localhost:" + server.port();
        System.setProperty("ilocallife.im.host", host);
        System.setProperty("ilocallife.upgrade.host", host);
        Context app = App.getContext();
        app.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit().putString("default_host", host).commit();
        RetrofitClient.Companion.init(app);
        return server;
    }

    /** Signs a user in through the app's own API (SMS code, then login) and stores the session as the app does. */
    public static UserInfo signIn(String phone) {
        UserService users = RetrofitClient.Companion.service(UserService.class);
        users.registerSmsCode(phone).blockingFirst();
        UserInfo user = users.loginSmsCode(phone, server.lastSmsCode(phone), null).blockingFirst().getBody();
        UserInfoManager.updateUserInfo(user);
        UserInfoManager.sync();
        return user;
    }

    /** Points the app at a port where no server listens, so every request fails to connect. */
    public static void unreachable() {
        Context app = App.getContext();
        app.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit().putString("default_host", "localhost:1").commit();
        RetrofitClient.Companion.init(app);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
