package com.evvoria.ilocallife.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * An empty JPEG file in the temporary directory (the app's cache directory on Android).
     */
    public static File createTempImageFile() throws IOException {
        return File.createTempFile("IMG_", ".jpg");
    }
}
