// Stand-in for the IM SDK's video element: the video and its cover picture are uploaded to the relay's file store
// when sent.
package com.tencent.imsdk;

import java.io.IOException;

public class TIMVideoElem extends TIMElem {
    private transient String videoPath = "", snapshotPath = "";
    private TIMVideo video = new TIMVideo();
    private TIMSnapshot snapshot = new TIMSnapshot();

    public String getVideoPath() { return videoPath; }

    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }

    public String getSnapshotPath() { return snapshotPath; }

    public void setSnapshotPath(String snapshotPath) { this.snapshotPath = snapshotPath; }

    public TIMVideo getVideoInfo() { return video; }

    public void setVideo(TIMVideo video) { this.video = video; }

    public TIMSnapshot getSnapshotInfo() { return snapshot; }

    public void setSnapshot(TIMSnapshot snapshot) { this.snapshot = snapshot; }

    @Override public TIMElemType getType() { return TIMElemType.Video; }

    @Override void upload() throws IOException {
        if (video.getUuid().isEmpty() && !videoPath.isEmpty()) {
            if (video.getType().isEmpty()) video.setType(suffix(videoPath));
            video.uploaded(ImClient.upload(videoPath));
        }
        if (snapshot.getUuid().isEmpty() && !snapshotPath.isEmpty()) {
            if (snapshot.getType().isEmpty()) snapshot.setType(suffix(snapshotPath));
            if (snapshot.getWidth() == 0) {
                int[] wh = ImClient.bounds(snapshotPath);
                snapshot.setWidth(wh[0]);
                snapshot.setHeight(wh[1]);
            }
            snapshot.uploaded(ImClient.upload(snapshotPath));
        }
    }

    private static String suffix(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }
}
