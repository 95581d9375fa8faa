package com.evvoria.ilocallife.ui.im;

import static org.junit.Assert.assertEquals;

import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.api.UserService;
import com.evvoria.ilocallife.bean.UserInfo;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMCallBack;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Test support: the app's user signed in with IM as the app does it, and another party played through the IM relay. */
public final class ImParty {
    private static final AtomicInteger NEXT = new AtomicInteger();
    public final UserInfo user;
    private static int port;
    private final String session;

    private final JsonObject login;

    private ImParty(UserInfo user, JsonObject login) {
        this.user = user;
        this.login = login;
        this.session = login.get("session").getAsString();
    }

    static String newPhone() {
        return "1771300" + String.format("%04d", NEXT.incrementAndGet());
    }

    /** The app's user: signed in through the API, then into IM the way the login screens do it. */
    public static UserInfo signInApp() {
        port = TestServer.start().port();
        UserInfo me = TestServer.signIn(newPhone());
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

    /** The other party: signed in on the server (without touching the app's session) and on the relay. */
    public static ImParty other() {
        String phone = newPhone();
        UserService users = RetrofitClient.Companion.service(UserService.class);
        users.registerSmsCode(phone).blockingFirst();
        UserInfo u = users.loginSmsCode(phone, TestServer.start().lastSmsCode(phone), null).blockingFirst().getBody();
        return as(u);
    }

    /** A second relay session of a signed-in user, to look at what the relay keeps for them. */
    static ImParty as(UserInfo u) {
        JsonObject b = new JsonObject();
        b.addProperty("identifier", u.getImId());
        b.addProperty("userSig", u.getImSign());
        return new ImParty(u, call(null, "login", b));
    }

    public String nickname() {
        return user.getName();
    }

    public void sendText(String to, String text) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "Text");
        e.addProperty("text", text);
        send(to, e, false);
    }

    void sendFile(String to, String name, byte[] data) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "File");
        e.addProperty("fileName", name);
        e.addProperty("uuid", exchange(session, "upload", data).get("uuid").getAsString());
        e.addProperty("fileSize", data.length);
        send(to, e, false);
    }

    void sendTyping(String to) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "Custom");
        JsonArray data = new JsonArray();
        for (byte c : "TYPING".getBytes(StandardCharsets.UTF_8)) data.add(c);
        e.add("data", data);
        send(to, e, true);
    }

    private void send(String to, JsonObject elem, boolean online) {
        JsonObject b = new JsonObject();
        b.addProperty("peer", to);
        b.addProperty("online", online);
        JsonArray elems = new JsonArray();
        elems.add(elem);
        b.add("elems", elems);
        call(session, "send", b);
    }

    /** Messages with {@code peer}, newest first, as this party's history shows them. */
    JsonArray history(String peer) {
        JsonObject b = new JsonObject();
        b.addProperty("peer", peer);
        b.addProperty("count", 100);
        return call(session, "history", b).getAsJsonArray("msgs");
    }

    /** The unread count of the conversation with {@code peer}, as the relay tells it at login. */
    long unread(String peer) {
        for (JsonElement c : login.getAsJsonArray("conversations")) {
            if (c.getAsJsonObject().get("peer").getAsString().equals(peer)) return c.getAsJsonObject().get("unread").getAsLong();
        }
        return 0;
    }

    private static JsonObject call(String session, String op, JsonObject body) {
        return exchange(session, op, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject exchange(String session, String op, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/im/" + op).openConnection();
            if (session != null) c.setRequestProperty("Im-Session", session);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                assertEquals(r.toString(), 0, r.get("code").getAsInt());
                return r;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
