package com.evvoria.ilocallife.im.model;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUGCElem;
import com.tencent.imsdk.TIMVideo;

/**
 * 小视频消息: a recorded short video with its cover; shown like any video.
 */
public class UGCMessage extends VideoMessage {

    public UGCMessage(TIMMessage message) {
        super(message);
    }

    /**
     * @param coverPath may be null when no frame could be taken
     * @param duration  seconds
     */
    public UGCMessage(String videoPath, String coverPath, long duration) {
        super(new TIMMessage());
        TIMUGCElem elem = new TIMUGCElem();
        elem.setVideoPath(videoPath);
        if (coverPath != null) {
            elem.setCoverPath(coverPath);
        }
        TIMVideo video = new TIMVideo();
        video.setDuration(duration);
        elem.setVideo(video);
        message.addElement(elem);
    }
}
