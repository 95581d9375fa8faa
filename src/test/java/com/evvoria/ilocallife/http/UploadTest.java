/*
 * Tests UploadFileTask and UploadImageTask against the local TestServer and a MockWebServer. Each
 * case uploads a temp file through the form API and then either reads the stored file back over
 * HTTP or checks the error. setUp writes the file, and tearDown shuts the mock server even in
 * tests that never start it.
 */
package com.evvoria.ilocallife.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.support.media.ExifInterface;

import com.evvoria.ilocallife.TestServer;
import com.evvoria.ilocallife.http.fileservice.UploadFileResult;
import com.evvoria.ilocallife.http.fileservice.UploadFileTask;
import com.evvoria.ilocallife.http.fileservice.UploadImageTask;
import com.evvoria.ilocallife.util.upyun.exception.RespException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Only the refused-upload test starts this server; the others use TestServer.
     */
    private final MockWebServer server = new MockWebServer();
    private Context context;
    private Uri fileUri;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A known text payload, so the read-back can be compared byte for byte.
        File file = File.createTempFile("photo", ".txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        fileUri = Uri.fromFile(file);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UploadFileResult upload() {
        // The trampoline scheduler runs the task on the calling thread. blockingFirst then returns
        // the single result or rethrows its error.
        return UploadFileTask.newTask(context, fileUri, "/ilocallife/t/a.txt")
                .subscribeOn(Schedulers.trampoline()).blockingFirst();
    }

    @Test
    public void theFormApiAcceptsThePolicyAndSignatureAndTheFileLoadsBack() throws Exception {
        TestServer.start();
        UploadFileResult result = upload();
        // The result's imageUrl is the save key itself, so hostUrl plus that key fetches the
        // stored bytes.
        assertEquals(200, result.getCode());
        assertEquals("/ilocallife/t/a.txt", result.getImageUrl());
        try (InputStream in = new URL(HttpUrls.hostUrl() + result.getImageUrl()).openStream()) {
            assertEquals("hello upload", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusedUploadIsAnError() throws Exception {
        server.start();
        // Redirects the stored default host to the mock server, which then refuses the upload with
        // 401.
        context.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit()
                .putString("default_host", server.getHostName() + ":" + server.getPort()).commit();
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401}"));
        try {
            upload();
            fail();
        } catch (RuntimeException e) {
            // The failure surfaces as a RuntimeException whose cause is the RespException from the
            // upload client.
            assertTrue(e.getCause() instanceof RespException);
        }
    }

    @Test
    public void theTaskTellsItsObserverItIsSubscribedBeforeTheResult() {
        TestServer.start();
        // test() subscribes without blocking. RxJava's TestObserver records an error if
        // onSubscribe is not called before values, so assertNoErrors covers that order too.
        TestObserver<UploadFileResult> observer = UploadFileTask.newTask(context, fileUri, "/ilocallife/t/b.txt").test();
        observer.assertNoErrors();
        observer.assertValueCount(1);
        observer.assertComplete();
    }

    /**
     * Decodes the stored image straight from the server, so the test sees what was uploaded and
     * not the local file.
     */
    private static BufferedImage stored(UploadFileResult result) throws Exception {
        return ImageIO.read(new URL(HttpUrls.hostUrl() + result.getImageUrl()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTurned270DegreesIsUploadedUprightAndItsFileIsClosed() throws Exception {
        TestServer.start();
        File file = File.createTempFile("turned", ".jpg");
        // The pixels are 40 wide and 20 high; the EXIF tag then marks the image as turned 270
        // degrees.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        Uri photo = Uri.fromFile(file);

        BufferedImage avatar = stored(UploadFileTask.newImageTask(context, photo, "/ilocallife/t/avatar.jpg").blockingFirst());
        // Width and height come out swapped (20 by 40), so the rotation was applied to the pixels
        // before upload.
        assertEquals(20, avatar.getWidth());
        assertEquals(40, avatar.getHeight());
        // The image task is used directly as an ObservableOnSubscribe, and it emits one result per
        // URI in the list.
        List<UploadFileResult> posted = Observable.create(new UploadImageTask(context,
                Collections.singletonList(photo), "/ilocallife/t/posted.jpg", true)).blockingFirst();
        BufferedImage image = stored(posted.get(0));
        assertEquals(20, image.getWidth());
        assertEquals(40, image.getHeight());

        // Open descriptors in /proc/self/fd are symlinks to real paths, so the photo's path is
        // resolved the same way before comparing; this check needs a Linux /proc.
        Path path = file.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(path, Files.readSymbolicLink(fd.toPath()));
            } catch (java.io.IOException gone) {
                // closed while listed
            }
        }
    }
}
