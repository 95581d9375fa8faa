package com.evvoria.ilocallife.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.http.fileservice.UploadFileResult;
import com.evvoria.ilocallife.http.fileservice.UploadFileTask;
import com.evvoria.ilocallife.util.upyun.exception.RespException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private Uri fileUri;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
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
    public void theFormApiAcceptsThePolicyAndSignatureAndTheFileLoadsBack() throws Exception {
        TestServer.start();
        UploadFileResult result = upload();
        assertEquals(200, result.getCode());
        assertEquals("/ilocallife/t/a.txt", result.getImageUrl());
        try (InputStream in = new URL(HttpUrls.hostUrl() + result.getImageUrl()).openStream()) {
            assertEquals("hello upload", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusedUploadIsAnError() throws Exception {
        server.start();
        context.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit()
                .putString("default_host", server.getHostName() + ":" + server.getPort()).commit();
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401}"));
        try {
            upload();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof RespException);
        }
    }
}
