// Stand-in for the IM SDK's file element: the file is uploaded to the relay's file store when sent.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

public class TIMFileElem extends TIMElem {
    private transient String path = "";
    private String fileName = "", uuid = "";
    private long fileSize;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getUuid() { return uuid; }

    public long getFileSize() { return fileSize; }

    /** Downloads the file to {@code path}. */
    public void getToFile(String path, TIMCallBack cb) { ImClient.download(uuid, path, cb); }

    @Override public TIMElemType getType() { return TIMElemType.File; }

    @Override void upload() throws IOException {
        if (!uuid.isEmpty() || path.isEmpty()) return;
        JsonObject file = ImClient.upload(path);
        uuid = ImClient.str(file, "uuid");
        fileSize = ImClient.num(file, "size");
        if (fileName.isEmpty()) fileName = new File(path).getName();
    }
}
