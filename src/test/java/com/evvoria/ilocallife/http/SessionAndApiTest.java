/*
 * Exercises the HTTP layer under Robolectric: the headers RetrofitClient adds per service, how
 * ApiResponseObserver routes response codes and transport errors, and how UserInfoManager saves,
 * reloads and clears the session. The API test points the client at a MockWebServer through the
 * stored default host before building it. The routing test feeds hand-made ApiResponse values
 * through a recording observer. The session test drops the singleton and rebuilds it to prove the
 * state was persisted.
 */
package com.evvoria.ilocallife.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evvoria.ilocallife.api.ApiResponse;
import com.evvoria.ilocallife.api.FeedBackService;
import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.app.AppDevice;
import com.evvoria.ilocallife.app.UserInfoManager;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.exception.ResponseException;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SessionAndApiTest {

    /**
     * The IM id and sign are derived from the id, so user(12, ...) gives "i12" and "sig12"; the
     * restart test checks exactly these.
     */
    private static UserInfo user(long id, String token) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setToken(token);
        user.setImId("i" + id);
        user.setImSign("sig" + id);
        return user;
    }

    @Test
    public void apiCallsCarryDeviceHeadersAndTheTokenForAuthType2() throws Exception {
        MockWebServer web = new MockWebServer();
        web.start();
        Context app = App.getContext();
        // The host must be stored before init, because init builds the client against the default
        // host read at that point.
        app.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit()
                .putString("default_host", web.getHostName() + ":" + web.getPort()).commit();
        RetrofitClient.Companion.init(app);
        // The user is saved before the first call, so that call can carry "Bearer tok7".
        UserInfoManager.updateUserInfo(user(7, "tok7"));
        // MockWebServer answers in queue order: the first body goes to userInfo, the second to
        // feedBack.
        web.enqueue(new MockResponse().setBody("{\"code\":1,\"body\":{\"userId\":7}}"));
        web.enqueue(new MockResponse().setBody("{\"code\":1,\"body\":\"ok\"}"));

        RetrofitClient.Companion.service(UserService.class).userInfo(7L).blockingFirst();
        RecordedRequest withToken = web.takeRequest();
        assertEquals("/ilocallife/userInfo", withToken.getPath());
        assertEquals("Bearer tok7", withToken.getHeader("Authorization"));
        assertEquals(AppDevice.INSTANCE.getDeviceUuid(), withToken.getHeader("appDeviceId"));
        assertEquals(AppDevice.INSTANCE.getInstallationId(), withToken.getHeader("appInstallation"));
        // The auth-type header is asserted absent on the wire, so it is used on the client side
        // and not forwarded to the server.
        assertNull(withToken.getHeader(RetrofitClient.HEADER_AUTH_TYPE));

        RetrofitClient.Companion.service(FeedBackService.class).feedBack(7L, (byte) 1, "hi", "[]").blockingFirst();
        RecordedRequest signOnly = web.takeRequest();
        // The feedback call sends no Authorization even though a user is signed in, yet it still
        // carries the device header.
        assertNull(signOnly.getHeader("Authorization"));
        assertEquals(AppDevice.INSTANCE.getDeviceUuid(), signOnly.getHeader("appDeviceId"));
        web.shutdown();
    }

    /**
     * Records each callback as a line of text, so a test can compare the whole sequence of calls
     * as one string.
     */
    private static final class Recorder extends ApiResponseObserver<String> {
        final List<String> seen = new ArrayList<>();

        Recorder() {
            super(App.getContext());
        }

        @Override
        public void onError(ResponseException e) {
            seen.add("error " + e.getCode() + " " + e.getMessage());
        }

        @Override
        public void onResponse(String data) {
            seen.add("ok " + data);
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Observable.just delivers synchronously, so the list is complete by the time subscribe
     * returns.
     */
    private static List<String> route(int code, String msg, String body) {
        ApiResponse<String> response = new ApiResponse<>();
        response.setCode(code);
        response.setMsg(msg);
        response.setBody(body);
        Recorder recorder = new Recorder();
        Observable.just(response).subscribe(recorder);
        return recorder.seen;
    }

    @Test
    public void responseCodesAndTransportErrorsAreRouted() {
        // Code 1 is success: the body reaches onResponse.
        assertEquals("[ok hello]", route(1, null, "hello").toString());
        // Code 2 calls neither callback; its message is shown as a toast instead.
        assertTrue(route(2, "请先填写", null).isEmpty());
        // The toast is only recorded once the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先填写", ShadowToast.getTextOfLatestToast());
        // Any other code reaches onError carrying the server's code and message.
        assertEquals("[error 9 bad]", route(9, "bad", null).toString());

        Recorder offline = new Recorder();
        // A transport failure goes through the exception handler, so a ConnectException arrives as
        // the NETWORK_ERROR code.
        Observable.<ApiResponse<String>>error(new ConnectException("refused")).subscribe(offline);
        assertEquals(1, offline.seen.size());
        assertTrue(offline.seen.get(0).startsWith("error " + ExceptionHandler.ERROR.NETWORK_ERROR));

        UserInfoManager.updateUserInfo(user(3, "old"));
        // Code 4 calls no callback; it signs the user out and starts LoginActivity.
        assertTrue(route(4, "expired", null).isEmpty());
        assertFalse(UserInfoManager.isLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf((App) App.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSessionSurvivesARestartAndLogoutClearsIt() {
        UserInfoManager.updateUserInfo(user(12, "tok12"));
        // sync writes the session to storage; dropping the singleton and calling init then reloads
        // it from there.
        UserInfoManager.sync();
        UserInfoManager.sUserInfoManager = null;
        UserInfoManager.init();
        assertTrue(UserInfoManager.isLogin());
        assertEquals(12, UserInfoManager.getUserId());
        assertEquals("i12", UserInfoManager.getInstance().getImId());
        assertEquals("sig12", UserInfoManager.getInstance().getImSign());

        UserInfoManager.logout();
        // The looper is drained before the reload, so work that logout queued on the main thread
        // has run by then.
        shadowOf(Looper.getMainLooper()).idle();
        UserInfoManager.sUserInfoManager = null;
        UserInfoManager.init();
        assertFalse(UserInfoManager.isLogin());
    }
}
