/*
 * Robolectric tests cover sign-in by SMS code against the test server's stub, starting each test
 * logged out. ask types a number and taps sign in. The container then swaps LoginFragment for
 * SmsCodeFragment, and submit enters a code, normally the one the server recorded for that number.
 * Other tests reach the login screen from gated actions, from an expired token or from a failed IM
 * login at startup, and check that the launching screen carries on once sign-in finishes. One test
 * instead feeds the code in through a received-SMS broadcast built by pdu.
 */
package com.evvoria.ilocallife.ui.login;

import static com.evvoria.ilocallife.app.UserInfoManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.ui.help.HelpDetailsActivity;
import com.evvoria.ilocallife.ui.home.MainActivity;
import com.evvoria.ilocallife.ui.splash.SplashActivity;
import com.evvoria.ilocallife.ui.user.UserInfoActivity;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Clears any stored session, so each test starts as a visitor.
        UserInfoManager.logout();
    }

    private static Fragment top(LoginActivity a) {
        // Whichever fragment fills the content container tells which step of sign-in is showing.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Types the number and asks for a code, past the keyboard-hiding delay. */
    private static void ask(LoginActivity a, String phone) {
        ((EditText) a.findViewById(R.id.edtAccount)).setText(phone);
        a.findViewById(R.id.btnSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void submit(LoginActivity a, String code) {
        ((EditText) a.findViewById(R.id.edtSmsCode)).setText(code);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    private void signIn(LoginActivity a, String phone) {
        ask(a, phone);
        TestServer.waitFor(() -> top(a) instanceof SmsCodeFragment);
        submit(a, server.lastSmsCode(phone));
        // A successful code finishes the login activity, which is the signal that sign-in is
        // complete.
        TestServer.waitFor(a::isFinishing);
    }

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void aNumberGetsACodeAndTheCodeScreenForIt() {
        LoginActivity a = open(null);
        // An empty number is refused with a toast, and the number step stays in place.
        ask(a, "");
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(top(a) instanceof LoginFragment);
        ask(a, "1390000"); // refused with a message: the form comes back
        TestServer.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast())
                && a.findViewById(R.id.loginForm).getVisibility() == View.VISIBLE);
        ask(a, "13900000001");
        TestServer.waitFor(() -> top(a) instanceof SmsCodeFragment);
        // The code screen keeps the number it was opened for.
        assertEquals("13900000001", ((SmsCodeFragment) top(a)).mPhoneNo);
        assertNotNull(server.lastSmsCode("13900000001"));
    }

    @Test
    public void leavingRightAfterAskingForACodeIsNoCrash() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        EditText account = screen.get().findViewById(R.id.edtAccount);
        account.setText("13900000009");
        // With a focused view, the tap goes through the keyboard-hiding path before the activity
        // is torn down.
        shadowOf(screen.get()).setCurrentFocus(account); // the keyboard is up
        screen.get().findViewById(R.id.btnSignIn).performClick();
        screen.pause().stop().destroy(); // within the keyboard-hiding delay
        // The test passes if running the delayed work after destroy throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theCodeSignsInStoresTheSessionAndLogsIntoIm() {
        String phone = "13900000002";
        LoginActivity a = open(null);
        ask(a, phone);
        TestServer.waitFor(() -> top(a) instanceof SmsCodeFragment);
        // An extra digit makes the code wrong.
        submit(a, server.lastSmsCode(phone) + "0");
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure is shown, the progress dialog is gone and the activity stays open for
        // another try.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());

        submit(a, server.lastSmsCode(phone));
        TestServer.waitFor(a::isFinishing);
        UserInfo user = UserInfoManager.getInstance().getUserInfo();
        SharedPreferences sp = App.getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // The preferences must hold the same token, user id and IM id as the signed-in user, and
        // an IM signature the server accepts.
        assertEquals(user.getToken(), sp.getString(PREF_USER_TOKEN, null));
        assertEquals(user.getUserId(), sp.getLong(PREF_USER_ID, 0));
        assertEquals(user.getImId(), sp.getString(PREF_IM_ID, null));
        assertTrue(server.checkImSignature(user.getImId(), sp.getString(PREF_IM_TOKEN, null)));
        // Sign-in also completes the IM login for the user's IM id.
        assertEquals(user.getImId(), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void aCodeSmsFillsInTheCodeAndSignsIn() {
        // The SMS permissions are granted before the activity is built.
        shadowOf((App) App.getContext()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        String phone = "13900000003";
        LoginActivity a = open(null);
        ask(a, phone);
        TestServer.waitFor(() -> top(a) instanceof SmsCodeFragment);
        String code = server.lastSmsCode(phone);
        // The body starts with the app's sms_code_prefix string and contains the code. pdus and
        // format are the extras the platform reads to parse received SMS.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("10690000", a.getString(R.string.sms_code_prefix) + "验证码" + code)})
                .putExtra("format", "3gpp");
        a.sendBroadcast(sms);
        TestServer.waitFor(a::isFinishing);
        // The code arrives in the box, and sign-in then proceeds by itself.
        assertEquals(code, ((EditText) a.findViewById(R.id.edtSmsCode)).getText().toString());
        assertTrue(UserInfoManager.isLogin());
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, the sender's number, UCS-2 text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // Digits go in swapped pairs, so from must have an even number of digits: "10690000" gives
        // the pairs 01, 96, 00, 00.
        for (int i = 0; i < from.length(); i += 2) o.write(Integer.parseInt("" + from.charAt(i + 1) + from.charAt(i), 16));
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length fits in one byte, so the text must encode to at most 255 bytes.
        o.writeBytes(new byte[]{0, 8, 0x52, 0x10, 0x71, 0x21, 0x43, 0x65, 0, (byte) ud.length});
        o.writeBytes(ud);
        return o.toByteArray();
    }

    @Test
    public void aGatedActionSignsInAndReturnsToTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops launches made at startup, so the next started activity is the one from the header
        // click.
        shadowOf(main).clearNextStartedActivities();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).performClick();
        // Signed out, the header click opens login. Signing in there finishes it while main stays
        // open.
        signIn(open(started(main, LoginActivity.class)), "13900000004");
        assertFalse(main.isFinishing());
        nav.getHeaderView(0).performClick();
        // Once signed in, the same header click opens the profile.
        started(main, UserInfoActivity.class);
    }

    @Test
    public void anExpiredTokenSignsInAndReturnsToTheScreen() {
        UserInfo user = TestServer.signIn("13900000006");
        // The stored token is one the server refuses, so the details screen's first request fails.
        user.setToken("expired");
        UserInfoManager.updateUserInfo(user);
        Intent help = new Intent(App.getContext(), HelpDetailsActivity.class).putExtra(HelpDetailsActivity.EXTRA_HELP_ID, 1L);
        HelpDetailsActivity details = Robolectric.buildActivity(HelpDetailsActivity.class, help).setup().get();
        // Waits for the details screen to react to the refused token by starting another screen.
        TestServer.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        signIn(open(started(details, LoginActivity.class)), "13900000006");
        assertFalse(details.isFinishing());
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Asserting the class name makes a wrong destination fail here and name the screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aFailedImLoginAtStartGoesOnAfterSigningIn() {
        UserInfo stale = TestServer.signIn("13900000005");
        // A stale IM signature makes the IM login at startup fail and send the user to sign in.
        stale.setImSign("stale");
        UserInfoManager.updateUserInfo(stale);
        // The permissions are granted up front, so the splash screen goes on without asking for
        // them.
        shadowOf((App) App.getContext()).grantPermissions(SplashActivity.Companion.getPERMISSIONS());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent login = started(splash, LoginActivity.class);

        signIn(open(login), "13900000005");
        shadowOf(splash).clearNextStartedActivities();
        // Even with a canceled result, the splash screen must move on to the main screen now that
        // the user has signed in.
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null);
        TestServer.waitFor(() -> {
            // Each poll advances the main-looper clock by 200 ms, so delayed main-thread work runs
            // while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return splash.isFinishing();
        });
        started(splash, MainActivity.class);
    }
}
