// Stand-in for the IM SDK's voice element: the recording is uploaded to the relay's file store when sent.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

import java.io.IOException;

public class TIMSoundElem extends TIMElem {
    private transient String path = "";
    private String uuid = "";
    private long duration, dataSize;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    /** Seconds. */
    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public String getUuid() { return uuid; }

    public long getDataSize() { return dataSize; }

    /** Downloads the recording to {@code path}. */
    public void getSoundToFile(String path, TIMCallBack cb) { ImClient.download(uuid, path, cb); }

    @Override public TIMElemType getType() { return TIMElemType.Sound; }

    @Override void upload() throws IOException {
        if (!uuid.isEmpty() || path.isEmpty()) return;
        JsonObject file = ImClient.upload(path);
        uuid = ImClient.str(file, "uuid");
        dataSize = ImClient.num(file, "size");
    }
}
