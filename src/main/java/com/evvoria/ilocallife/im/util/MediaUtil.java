/*
 * Plays audio files through a single MediaPlayer held by the shared instance. play releases any
 * current player before creating a new one. A finished or failed playback is released as well, so
 * at most one player exists at a time.
 */
package com.evvoria.ilocallife.im.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 语音播放: one player for the whole app, a new voice stops the one playing.
 */
public class MediaUtil {
    private static final String TAG = "MediaUtil";
    private static final MediaUtil instance = new MediaUtil();

    private MediaPlayer player;

    private MediaUtil() {
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    public void play(String path) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            // prepare() is synchronous, so play blocks its caller until the source is ready.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play " + path + " failed", e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            // Nulling the field makes a second stop, e.g. from the completion listener after a
            // failure, do nothing.
            player = null;
        }
    }
}
