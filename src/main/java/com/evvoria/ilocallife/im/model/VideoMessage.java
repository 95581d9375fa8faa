/*
 * Shows a video message in a chat bubble and plays it on tap. showContent lays down a black 4:3
 * cover with a centred play-and-length label. It fills the cover from the sender's own snapshot,
 * from a copy cached under the snapshot uuid, or by downloading the snapshot into that cache file.
 * play picks the sender's local video or a cache file named by the video's uuid and type,
 * downloads it when it is absent, and hands it to an ACTION_VIEW intent. Both downloads go through
 * done, which runs the follow-up only on success.
 */
package com.evvoria.ilocallife.im.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.im.util.FileUtil;
import com.evvoria.ilocallife.util.PhotoUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;

import java.io.File;

/**
 * 视频消息: the cover picture and length in the bubble; a tap plays the video (fetched first when it
 * came from the peer) in the device's player.
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Builds an outgoing message holding one video element with only its path set.
     */
    public VideoMessage(String fileName) {
        message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(fileName);
        message.addElement(elem);
    }

    @Override
    void showContent(FrameLayout bubble, Context context) {
        TIMVideoElem elem = (TIMVideoElem) message.getElement(0);
        ImageView cover = new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_size);
        // The width is the chat's maximum image size and the height three quarters of it, e.g.
        // 200px gives a 200×150 cover.
        cover.setLayoutParams(new FrameLayout.LayoutParams(size, size * 3 / 4));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(Color.BLACK);
        bubble.addView(cover);
        TextView length = new TextView(context);
        length.setTextColor(Color.WHITE);
        // Reads as a play triangle, the duration and a seconds mark, e.g. "▶ 15″".
        length.setText("\u25B6 " + elem.getVideoInfo().getDuration() + "\u2033");
        bubble.addView(length, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The sender's own snapshot is used first; otherwise the cover is fetched by snapshot
        // uuid, and with an empty uuid the cover stays black.
        String local = localPath(elem.getSnapshotPath());
        if (local != null) {
            Glide.with(context).load(new File(local)).into(cover);
        } else if (!elem.getSnapshotInfo().getUuid().isEmpty()) {
            File file = new File(FileUtil.getCacheDir(), elem.getSnapshotInfo().getUuid() + ".jpg");
            // Records which cover file this ImageView is waiting for, so the download callback can
            // compare it before loading.
            cover.setTag(R.id.video_cover_file, file);
            if (file.exists()) {
                Glide.with(context).load(file).into(cover);
            } else {
                // The row may show another message, or the chat may be closed, by the time the
                // cover arrives.
                elem.getSnapshotInfo().getImage(file.getAbsolutePath(), done(file, () -> {
                    if (file.equals(cover.getTag(R.id.video_cover_file))
                            && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
                        Glide.with(context).load(file).into(cover);
                    }
                }));
            }
        }
        setOnTap(bubble, v -> play(context, elem));
    }

    private void play(Context context, TIMVideoElem elem) {
        String local = localPath(elem.getVideoPath());
        TIMVideo video = elem.getVideoInfo();
        // Downloaded videos are cached as uuid.type, so a second tap finds the file and skips the
        // download.
        File file = local != null ? new File(local)
                : new File(FileUtil.getCacheDir(), video.getUuid() + "." + video.getType());
        TIMCallBack open = done(file, () -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(PhotoUtil.getShareUri(context, file), "video/*");
            // The Uri from PhotoUtil.getShareUri needs read access granted, or the outside player
            // cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No player on this device.
            }
        });
        // A local or already cached file opens at once by calling the same callback's onSuccess
        // directly.
        if (local != null || file.exists()) {
            open.onSuccess();
        } else {
            video.getVideo(file.getAbsolutePath(), open);
        }
    }

    @Override
    public String getSummary() {
        return getString(R.string.chat_summary_video);
    }

    /**
     * The path, when it names a file on this device of a message sent from here.
     */
    private String localPath(String path) {
        // Only a message sent from this device uses its stored path. An empty or missing path
        // gives null, which sends the caller to the cache file.
        return isSelf() && path != null && !path.isEmpty() && new File(path).exists() ? path : null;
    }

    /**
     * Runs then when the file is there; drops a partial file on failure.
     */
    private static TIMCallBack done(File file, Runnable then) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // file.exists() is the cache test, so a partial file left here would later be
                // shown or played as if complete.
                file.delete();
            }

            @Override
            public void onSuccess() {
                then.run();
            }
        };
    }
}
