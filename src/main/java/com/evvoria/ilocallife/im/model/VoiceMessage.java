/*
 * Wraps a voice chat message: showContent shows the voice summary followed by the length in
 * seconds, and a tap calls play. play looks for the audio in order: the sender's own recording,
 * then a cache file named by the sound's uuid, then a download into that cache file. Each of these
 * paths ends in the shared MediaUtil player.
 */
package com.evvoria.ilocallife.im.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.im.util.FileUtil;
import com.evvoria.ilocallife.im.util.MediaUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;

/**
 * 语音消息: its length in the bubble; a tap plays it (fetched first when it came from the peer).
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param duration seconds
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    void showContent(FrameLayout bubble, Context context) {
        TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        TextView textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.chat_text));
        // E.g. the voice summary, a space, then 12″ for a twelve-second clip.
        textView.setText(getSummary() + " " + elem.getDuration() + "\u2033");
        bubble.addView(textView);
        setOnTap(bubble, v -> play());
    }

    private void play() {
        TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        // Only the sender's stored path counts as local, and the file must still be on disk.
        if (isSelf() && elem.getPath() != null && new File(elem.getPath()).exists()) {
            MediaUtil.getInstance().play(elem.getPath());
            return;
        }
        // Received audio is cached as uuid.aac, so later taps play the cached file without
        // downloading it again.
        File file = new File(FileUtil.getCacheDir(), elem.getUuid() + ".aac");
        if (file.exists()) {
            MediaUtil.getInstance().play(file.getAbsolutePath());
            return;
        }
        elem.getSoundToFile(file.getAbsolutePath(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Removing the failed file keeps the exists() check above from later playing a
                // partial download.
                file.delete();
            }

            @Override
            public void onSuccess() {
                MediaUtil.getInstance().play(file.getAbsolutePath());
            }
        });
    }

    @Override
    public String getSummary() {
        return getString(R.string.chat_summary_voice);
    }
}
