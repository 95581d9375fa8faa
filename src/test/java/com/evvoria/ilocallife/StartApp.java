/*
 * Launches the splash screen under Robolectric with native graphics, pointed at a server named by
 * the host system property, then follows the first activity the splash starts. All host setup
 * comes before any activity exists: the stored preference, the IM and upgrade host properties, the
 * Retrofit client, and the permissions the splash lists. Each screen reached is drawn into a PNG
 * and its class name printed.
 */
package com.evvoria.ilocallife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.http.retrofit.RetrofitClient;
import com.evvoria.ilocallife.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start here: launches SplashActivity under Robolectric against a running stand-in server
 * (-Dhost, default localhost:8080), lets start-up reach the next screen, saves screenshots under
 * target/screens/ and prints the screen shown. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String host = System.getProperty("host", "localhost:8080");
        Context app = App.getContext();
        // commit() writes synchronously, so the stored host is already in place when the client is
        // initialised a few lines below.
        app.getSharedPreferences("ilocallife_config", Context.MODE_PRIVATE).edit().putString("default_host", host).commit();
        System.setProperty("ilocallife.im.host", host);
        System.setProperty("ilocallife.upgrade.host", host);
        RetrofitClient.Companion.init(app);
        shadowOf((App) app).grantPermissions(SplashActivity.Companion.getPERMISSIONS());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        // Advances the main looper's clock by three seconds so delayed start-up work runs, then
        // takes whatever activity the splash has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If the splash started nothing in that time, only the splash is reported and no second
        // screenshot is taken.
        if (next == null) {
            System.out.println("Screen shown: " + splash.getClass().getSimpleName());
            return;
        }
        // The next activity is built from the very intent that was started, so it receives that
        // intent's extras.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(shown, "2-" + shown.getClass().getSimpleName());
        System.out.println("Screen shown: " + shown.getClass().getSimpleName() + " (screenshots in target/screens/)");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the window having been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder is relative to the working directory; the result of mkdirs is ignored, since
        // the folder may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
