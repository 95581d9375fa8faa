package com.evvoria.ilocallife.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.UserInfo;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    private static final String[] PERMISSIONS = SplashActivity.Companion.getPERMISSIONS();

    @Before
    public void setUp() {
        TestServer.start();
        UserInfoManager.logout();
    }

    private static SplashActivity splash(boolean grant, boolean notifications) {
        if (grant) shadowOf((App) App.getContext()).grantPermissions(PERMISSIONS);
        shadowOf((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(notifications);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Lets the clock run until the splash opens its next screen; returns that screen's class name. */
    private static String nextScreen(Activity splash) {
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void permissionsAreAskedAndNotificationSettingsOfferedThenStartUpGoesOn() {
        SplashActivity splash = splash(false, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(20000, asked.requestCode);
        assertEquals(PERMISSIONS.length, asked.requestedPermissions.length);
        // Refused: start-up still goes on, and notifications being off brings the dialog.
        int[] refused = new int[PERMISSIONS.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(20000, asked.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(splash).clearNextStartedActivities(); // the permission request
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(20005, settings.requestCode);
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(".ui.home.MainActivity", nextScreen(splash));
    }

    @Test
    public void cancellingTheNotificationDialogGoesOnToTheMainScreen() {
        SplashActivity splash = splash(true, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(".ui.home.MainActivity", nextScreen(splash));
    }

    @Test
    public void signedInUserIsLoggedInToImAndReachesTheMainScreen() {
        UserInfo me = TestServer.signIn("13800008101");
        SplashActivity splash = splash(true, true);
        assertEquals(".ui.home.MainActivity", nextScreen(splash));
        assertEquals(me.getImId(), TIMManager.getInstance().getLoginUser());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void imLoginFailureLeadsToTheLoginScreen() {
        TestServer.signIn("13800008102").setImSign("not-the-issued-signature");
        SplashActivity splash = splash(true, true);
        assertEquals(".ui.login.LoginActivity", nextScreen(splash));
    }
}
