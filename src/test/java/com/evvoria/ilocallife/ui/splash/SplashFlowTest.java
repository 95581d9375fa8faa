/*
 * Runs SplashActivity under Robolectric against TestServer, and every test starts signed out.
 * splash() sets the permission grants and whether notifications are enabled before it builds the
 * activity, so each test picks which prompts the splash will show. click() presses a button on the
 * newest dialog, and nextScreen() moves the clock forward until the splash starts another
 * activity. The tests cover refused permissions followed by the notification-settings offer,
 * dismissing the notification dialog, and IM login, which either succeeds or fails.
 */
package com.evvoria.ilocallife.ui.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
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

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Before
    public void setUp() {
        // Both calls run before every test, so a test that needs a signed-in user must sign in
        // itself.
        TestServer.start();
        UserInfoManager.logout();
    }

    private static SplashActivity splash(boolean grant, boolean notifications) {
        // Permissions are granted only when grant is true; with false the splash asks for them,
        // and the first test answers that request.
        if (grant) shadowOf((App) App.getContext()).grantPermissions(SplashActivity.Companion.getPERMISSIONS());
        // Passing false makes the splash show its notification dialog, which the dialog tests then
        // press or cancel.
        shadowOf((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(notifications);
        // setup() takes the activity through create, start and resume, so the splash flow is
        // already running when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void click(int dialogButton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
        // Runs whatever the click posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run until the splash opens its next screen. */
    private static String nextScreen(Activity splash) {
        TestServer.waitFor(() -> {
            // Each check advances the main looper by 100 ms, so the splash's timed steps run while
            // the wait goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the recorded intent; the short class name is relative to
        // the package, for example ".ui.home.MainActivity".
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void permissionsAsked_notificationSettingsOffered_startUpGoesOn() {
        SplashActivity splash = splash(false, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(SplashActivity.Companion.getPERMISSIONS(), asked.requestedPermissions);
        // Each -1 is PackageManager.PERMISSION_DENIED, so every requested permission comes back
        // refused.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1}); // refused
        shadowOf(splash).clearNextStartedActivities(); // the permission request
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        shadowOf(splash).clearNextStartedActivities();
        // Returning from settings with RESULT_CANCELED, that is, with nothing changed, must still
        // let start-up go on to the main screen.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(".ui.home.MainActivity", nextScreen(splash));
    }

    @Test
    public void notificationDialogCancelled_startUpGoesOn() {
        SplashActivity splash = splash(true, false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(".ui.home.MainActivity", nextScreen(splash));

        // A second splash in the same test checks that cancelling the dialog ends the same way as
        // its negative button.
        SplashActivity backedOut = splash(true, false);
        ShadowDialog.getLatestDialog().cancel(); // back, or a tap outside
        assertEquals(".ui.home.MainActivity", nextScreen(backedOut));
    }

    @Test
    public void signedInUserLogsInToImAndReachesTheMainScreen() {
        // The user signed in here is the one the splash logs in to IM, which the last assertion
        // checks through the IM login user.
        UserInfo me = TestServer.signIn("13800008101");
        SplashActivity splash = splash(true, true);
        assertEquals(".ui.home.MainActivity", nextScreen(splash));
        assertEquals(me.getImId(), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void imLoginFailureLeadsToTheLoginScreen() {
        // Replacing the issued IM signature makes the IM login fail even though the app session is
        // valid.
        TestServer.signIn("13800008102").setImSign("not-the-issued-signature");
        assertEquals(".ui.login.LoginActivity", nextScreen(splash(true, true)));
    }
}
