/*
 * Checks the device identifiers from AppDevice and the hash helpers in UtilsKt.
 */
package com.evvoria.ilocallife.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void idsAreStableAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        // Fixes ANDROID_ID so both init calls read the same value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppDevice.INSTANCE.init(context);
        String uuid = AppDevice.INSTANCE.getDeviceUuid();
        String installation = AppDevice.INSTANCE.getInstallationId();
        // A second init must leave both ids unchanged, and their lengths are fixed at 72 and 32
        // characters.
        AppDevice.INSTANCE.init(context);
        assertEquals(uuid, AppDevice.INSTANCE.getDeviceUuid());
        assertEquals(installation, AppDevice.INSTANCE.getInstallationId());
        assertEquals(72, uuid.length());
        assertEquals(32, installation.length());
    }

    @Test
    public void hashesGiveStandardHex() {
        // The expected values are uppercase hex 32 and 40 characters long, the sizes of MD5 and
        // SHA-1 digests, so lowercase output would fail.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", UtilsKt.md5("abc"));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", UtilsKt.sha1("abc"));
    }
}
