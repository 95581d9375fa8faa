package com.evvoria.ilocallife.ui.im;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** Test support: the app's user signed in to IM as the app does it; another party played through the IM relay. */
public final class ImParty {
    private static StubServer server;
    private static int phones;
    public final UserInfo user;
    private final String session;

    private ImParty(UserInfo user, String session) {
        this.user = user;
        this.session = session;
    }

    /** The app's user: signed in through the API, then to IM as the login screens do. */
    public static UserInfo signInApp() {
        server = TestServer.start();
        UserInfo me = TestServer.signIn(String.format("1771300%04d", ++phones));
        signInIm(me);
        return me;
    }

    static void signInIm(UserInfo me) {
        boolean[] done = {false};
        TimLoginHelper.getInstance().login(me.getImId(), me.getImSign(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
                TimLoginHelper.getInstance().onSuccess();
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
    }

    /** Another user, signed in on the server (the app's session untouched) and on the relay. */
    public static ImParty other() {
        String phone = String.format("1771300%04d", ++phones);
        UserService users = RetrofitClient.Companion.service(UserService.class);
        users.registerSmsCode(phone).blockingFirst();
        return as(users.loginSmsCode(phone, server.lastSmsCode(phone), null).blockingFirst().getBody());
    }

    /** A relay session of a signed-in user, to see what the relay keeps for them. */
    static ImParty as(UserInfo u) {
        JsonObject b = new JsonObject();
        b.addProperty("identifier", u.getImId());
        b.addProperty("userSig", u.getImSign());
        return new ImParty(u, call(null, "login", b.toString().getBytes(UTF_8)).get("session").getAsString());
    }

    public void sendText(String to, String text) {
        send(to, "{type:'Text',text:'" + text + "'}", false);
    }

    void sendTyping(String to) {
        send(to, "{type:'Custom',data:" + new Gson().toJson("TYPING".getBytes(UTF_8)) + "}", true);
    }

    void sendFile(String to, String name, byte[] data) {
        String uuid = call(session, "upload", data).get("uuid").getAsString();
        send(to, "{type:'File',fileName:'" + name + "',uuid:'" + uuid + "',fileSize:" + data.length + "}", false);
    }

    /** A short video whose cover picture is {@code cover}; returns the cover's id on the relay. */
    String sendVideo(String to, byte[] cover) {
        String uuid = call(session, "upload", cover).get("uuid").getAsString();
        send(to, "{type:'UGC',video:{type:'mp4',duration:3},snapshot:{type:'jpg',uuid:'" + uuid + "'}}", false);
        return uuid;
    }

    private void send(String to, String elem, boolean online) {
        call(session, "send", ("{peer:'" + to + "',online:" + online + ",elems:[" + elem + "]}").getBytes(UTF_8));
    }

    /** Messages with {@code peer}, newest first. */
    JsonArray history(String peer) {
        return call(session, "history", ("{peer:'" + peer + "',count:100}").getBytes(UTF_8)).getAsJsonArray("msgs");
    }

    private static JsonObject call(String session, String op, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/im/" + op).openConnection();
            if (session != null) c.setRequestProperty("Im-Session", session);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
                assertEquals(r.toString(), 0, r.get("code").getAsInt());
                return r;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
