package com.evvoria.ilocallife.util.image;

import java.io.File;

/**
 * A sampled image written to a temporary file, ready to upload.
 */
public class UploadImageInfo {

    private final String fileName;
    private final String mimeType;
    private final File file;

    public UploadImageInfo(String fileName, String mimeType, File file) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
