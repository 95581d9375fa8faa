package com.evvoria.ilocallife.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * An empty JPEG file in the temporary directory (the app's cache directory on Android).
     */
    public static File createTempImageFile() throws IOException {
        return File.createTempFile("IMG_", ".jpg");
    }

    /**
     * Closes a stream or descriptor, if there is one; a failure to close is only printed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
