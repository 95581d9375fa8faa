/*
 * Records the microphone into a temporary AAC file in the chat cache folder. startRecording
 * creates the file and starts a MediaRecorder. stopRecording stops it and stores the whole seconds
 * elapsed, after which getFilePath and getTimeInterval give the file and its length. A length of 0
 * means nothing usable was recorded: the file could not be created, the recorder did not start, or
 * the recording was under a second or stopped too soon.
 */
package com.evvoria.ilocallife.im.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音: records the microphone into a temporary AAC file and measures the recording in seconds.
 */
public class RecorderUtil {
    private static final String TAG = "RecorderUtil";

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long timeInterval;

    public void startRecording() {
        File file = FileUtil.getTempFile(FileUtil.FileType.AUDIO);
        // Reset first, so a failed start reads as zero length after stopRecording.
        timeInterval = 0;
        if (file == null) {
            return;
        }
        filePath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // Taken after start(), so the time spent in prepare is not counted.
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start recording failed", e);
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        // Integer division truncates: 2,900ms gives 2 and anything under 1,000ms gives 0.
        timeInterval = (System.currentTimeMillis() - startTime) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting throws: nothing usable was recorded.
            timeInterval = 0;
        }
        recorder.release();
        recorder = null;
    }

    /**
     * 录音时长, in seconds.
     */
    public long getTimeInterval() {
        return timeInterval;
    }

    public String getFilePath() {
        return filePath;
    }
}
