package com.evvoria.ilocallife.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.im.util.FileUtil;
import com.evvoria.ilocallife.util.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制小视频 with the platform's video capture. Returns "videoPath", "coverPath" (a frame of the
 * video, null when none could be taken) and "duration" (seconds).
 */
public class TCVideoRecordActivity extends Activity {
    private static final int VIDEO_CAPTURE = 1;
    private static final int MAX_SECONDS = 10;
    private static final String KEY_FILE = "videoFile";

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoFile = (File) savedInstanceState.getSerializable(KEY_FILE);
            return;
        }
        videoFile = FileUtil.getTempFile(FileUtil.FileType.VIDEO);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoFile == null || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.chat_video_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtil.getShareUri(this, videoFile));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_FILE, videoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String videoPath = null;
        if (resultCode == RESULT_OK) {
            // Some camera apps ignore the output file and hand back their own Uri.
            videoPath = videoFile.length() > 0 ? videoFile.getAbsolutePath()
                    : data != null ? FileUtil.getFilePath(this, data.getData()) : null;
        }
        if (videoPath == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("videoPath", videoPath);
            result.putExtra("coverPath", saveCover(videoPath));
            result.putExtra("duration", getDuration(videoPath));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private String saveCover(String videoPath) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        File cover = FileUtil.getTempFile(FileUtil.FileType.IMG);
        if (frame == null || cover == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(cover)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return cover.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private long getDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long seconds = 0;
        try {
            retriever.setDataSource(videoPath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            seconds = ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            // Not a video the platform can read: no length.
        }
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // Nothing left to free.
        }
        return seconds;
    }
}
