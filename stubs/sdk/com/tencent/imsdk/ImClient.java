// Stand-in for the IM SDK's network layer: JSON over HTTP to the stand-in server's IM relay ("/im/"), at the host
// named by the system property ilocallife.im.host (default localhost:8080). Work runs on a background thread and
// callbacks arrive on the main thread.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImClient {
    static final int ERR_NETWORK = 6012, ERR_NOT_LOGGED_IN = 6014;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-io");
        t.setDaemon(true);
        return t;
    });
    static volatile String session;

    interface Work<T> { T run() throws IOException; }

    static final class ImException extends IOException {
        final int code;
        ImException(int code, String msg) { super(msg); this.code = code; }
    }

    private ImClient() {}

    static String url(String path) {
        return "http://" + System.getProperty("ilocallife.im.host", "localhost:8080") + "/im/" + path;
    }

    /** Posts {@code body} to /im/{op}; returns the reply when its code is 0, else throws with the relay's code. */
    static JsonObject call(String op, JsonObject body) throws IOException {
        return check(exchange(op, body.toString().getBytes(UTF8), "application/json"));
    }

    /** Sends a local file to the relay's file store; returns {uuid, size}. */
    static JsonObject upload(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return check(exchange("upload", readAll(in), "application/octet-stream"));
        }
    }

    static void download(final String uuid, final String path, TIMCallBack cb) {
        async(() -> {
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(exchange("file/" + uuid, null, null));
            }
            return null;
        }, plain(cb, null));
    }

    private static JsonObject check(byte[] reply) throws IOException {
        JsonObject r = JsonParser.parseString(new String(reply, UTF8)).getAsJsonObject();
        int code = r.get("code").getAsInt();
        if (code != 0) throw new ImException(code, str(r, "msg"));
        return r;
    }

    private static byte[] exchange(String path, byte[] body, String type) throws IOException {
        if (session == null && !path.equals("login")) throw new ImException(ERR_NOT_LOGGED_IN, "not logged in");
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (session != null) c.setRequestProperty("Im-Session", session);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) { out.write(body); }
            }
            if (c.getResponseCode() != 200) throw new ImException(ERR_NETWORK, "HTTP " + c.getResponseCode() + " " + path);
            try (InputStream in = c.getInputStream()) { return readAll(in); }
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs {@code work} on the IM thread; its result or error goes to {@code cb} on the main thread. */
    static <T> void async(Work<T> work, TIMValueCallBack<T> cb) {
        IO.execute(() -> {
            try {
                T value = work.run();
                main(() -> cb.onSuccess(value));
            } catch (ImException e) {
                main(() -> cb.onError(e.code, e.getMessage()));
            } catch (IOException | RuntimeException e) {
                main(() -> cb.onError(ERR_NETWORK, String.valueOf(e)));
            }
        });
    }

    /** A value callback that runs {@code onSuccess} (may be null) and then tells {@code cb} (may be null). */
    static <T> TIMValueCallBack<T> plain(TIMCallBack cb, Runnable onSuccess) {
        return new TIMValueCallBack<T>() {
            @Override public void onError(int code, String desc) { if (cb != null) cb.onError(code, desc); }
            @Override public void onSuccess(T t) {
                if (onSuccess != null) onSuccess.run();
                if (cb != null) cb.onSuccess();
            }
        };
    }

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String str(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** Width and height of an image file, 0 when it cannot be read. */
    static int[] bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, o);
        } catch (RuntimeException ignored) {
        }
        return new int[]{Math.max(o.outWidth, 0), Math.max(o.outHeight, 0)};
    }
}
