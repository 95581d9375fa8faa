package com.evvoria.ilocallife.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.evvoria.ilocallife.http.fileservice.UploadFileResult;
import com.evvoria.ilocallife.http.fileservice.UploadFileTask;
import com.evvoria.ilocallife.util.upyun.exception.RespException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private Uri fileUri;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        HttpConfig.init(context);
        // the upload goes to the host the settings name
        context.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit()
                .putString("default_host", server.getHostName() + ":" + server.getPort()).commit();
        File file = File.createTempFile("photo", ".txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        fileUri = Uri.fromFile(file);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UploadFileResult upload() {
        return UploadFileTask.newTask(context, fileUri, "/ilocallife/t/a.txt")
                .subscribeOn(Schedulers.trampoline()).blockingFirst();
    }

    @Test
    public void postsSignedPolicyAndFile() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"url\":\"/ilocallife/t/a.txt\",\"time\":5}"));
        UploadFileResult result = upload();
        assertEquals(200, result.getCode());
        assertEquals("/ilocallife/t/a.txt", result.getImageUrl());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/ilocallife", request.getPath());
        Map<String, String> parts = parts(request.getBody().readUtf8());
        assertEquals("hello upload", parts.get("file"));

        String md5 = hex(MessageDigest.getInstance("MD5").digest("hello upload".getBytes(StandardCharsets.UTF_8)));
        String policy = parts.get("policy");
        JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        assertEquals("ilocallife", json.getString("bucket"));
        assertEquals("/ilocallife/t/a.txt", json.getString("save-key"));
        assertEquals(md5, json.getString("content-md5"));
        assertTrue(json.getLong("expiration") > System.currentTimeMillis() / 1000);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest("UPYUN_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(
                mac.doFinal(("POST&/ilocallife&" + policy + "&" + md5).getBytes(StandardCharsets.UTF_8)));
        assertEquals("UPYUN upload:" + signature, parts.get("authorization"));
    }

    @Test
    public void refusedUploadIsAnError() {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401}"));
        try {
            upload();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof RespException);
        }
    }

    private static Map<String, String> parts(String body) {
        Map<String, String> parts = new HashMap<>();
        Matcher m = Pattern.compile("name=\"(\\w+)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(body);
        while (m.find()) {
            parts.put(m.group(1), m.group(2));
        }
        return parts;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
