package com.evvoria.ilocallife.http.fileservice;

import com.google.gson.annotations.SerializedName;

/**
 * The upload form API's JSON reply; code 200 means stored.
 */
public class UploadFileResult {

    private int code;
    private String message;
    @SerializedName("url")
    private String imageUrl;
    private long time;
    @SerializedName("image-width")
    private int imageWidth;
    @SerializedName("image-height")
    private int imageHeight;
    @SerializedName("image-frames")
    private int imageFrames;
    @SerializedName("image-type")
    private String imageType;
    @SerializedName("mimetype")
    private String mimeType;
    @SerializedName("file_size")
    private long fileSize;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTime() {
        return time;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageFrames() {
        return imageFrames;
    }

    public String getImageType() {
        return imageType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }
}
