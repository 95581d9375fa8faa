// Stand-in for the IM SDK's short-video element: a video element whose snapshot is the recording's cover.
package com.tencent.imsdk;

public class TIMUGCElem extends TIMVideoElem {
    public String getCoverPath() { return getSnapshotPath(); }

    public void setCoverPath(String coverPath) { setSnapshotPath(coverPath); }

    @Override public TIMElemType getType() { return TIMElemType.UGC; }
}
