// Stand-in for the IM SDK's video of a video element, kept in the relay's file store.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

public class TIMVideo {
    private String type = "", uuid = "";
    private long duration, size;

    /** File type, e.g. "mp4". */
    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    /** Seconds. */
    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public String getUuid() { return uuid; }

    public long getSize() { return size; }

    /** Downloads the video to {@code path}. */
    public void getVideo(String path, TIMCallBack cb) { ImClient.download(uuid, path, cb); }

    void uploaded(JsonObject file) {
        uuid = ImClient.str(file, "uuid");
        size = ImClient.num(file, "size");
    }
}
