/*
 * Checks that a visitor who is not signed in goes from the splash screen to the main screen. The
 * app is pointed at the test server with its session cleared, the splash's permissions are
 * granted, and after two seconds of looper time the splash must have started MainActivity. That
 * activity is then built from the started intent, so it must also set up without throwing.
 */
package com.evvoria.ilocallife.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.ui.home.MainActivity;
import com.evvoria.ilocallife.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void visitorStartsFromSplashToTheMainScreen() {
        TestServer.start();
        ShadowApplication app = shadowOf((App) App.getContext());
        app.grantPermissions(SplashActivity.Companion.getPERMISSIONS());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
