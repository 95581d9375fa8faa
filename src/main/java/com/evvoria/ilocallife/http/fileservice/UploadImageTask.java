/*
 * Downscales and EXIF-rotates a batch of image Uris into temporary JPEG files, uploads them one by
 * one, and emits the whole list of parsed results once as an RxJava source. subscribe first
 * samples every Uri into its own temp file through doSample and saveBitmap2File; only after all
 * succeed does uploadImage send them in order through FileService.upload(File, path). The batch is
 * all or nothing: the first sampling failure, upload exception or non-200 result code aborts it,
 * and results from uploads already finished are not emitted. The temp files created are deleted
 * once subscribe ends, whether it succeeded or failed.
 */
package com.evvoria.ilocallife.http.fileservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.evvoria.ilocallife.util.AndroidUriUtils;
import com.evvoria.ilocallife.util.FileUtils;
import com.evvoria.ilocallife.util.LogUtils;
import com.evvoria.ilocallife.util.image.UploadImageInfo;
import com.evvoria.ilocallife.util.upyun.exception.RespException;
import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadImageTask implements ObservableOnSubscribe<List<UploadFileResult>> {

    private static final String TAG = "UploadImageTask";

    private final Context context;

    private final List<Uri> imageUriList;

    /**
     * Caps the width of landscape images when sampling; maxHeight caps the height of portrait and
     * square ones.
     */
    private final int maxWidth;

    private final int maxHeight;

    /**
     * Passed to every upload; a null value makes FileServiceImpl use its default save key.
     */
    private final String savePath;

    /**
     * When false, images are decoded at full size with no scaling or rotation and only re-encoded
     * as JPEG.
     */
    private final boolean sample;

    private final Gson gson = new Gson();

    private FileService fileService;

    public UploadImageTask(Context context,
                           List<Uri> imageUriList) {
        // Defaults to 1080 by 1920 bounds, sampling on and a null save path.
        this(context, imageUriList, 1080, 1920);
    }

    public UploadImageTask(Context context,
                           List<Uri> imageUriList,
                           boolean sample) {
        this(context, imageUriList, null, sample,
                1080, 1920);
    }

    public UploadImageTask(Context context,
                           List<Uri> imageUriList,
                           int maxWidth,
                           int maxHeight) {
        this(context, imageUriList, null, true,
                maxWidth, maxHeight);
    }

    public UploadImageTask(Context context,
                           List<Uri> imageUriList,
                           String savePath,
                           boolean sample) {
        this(context, imageUriList, savePath, sample, 1080, 1920);
    }

    public UploadImageTask(Context context,
                           List<Uri> imageUriList,
                           String savePath,
                           boolean sample,
                           int maxWidth,
                           int maxHeight) {
        this.context = context;
        this.imageUriList = imageUriList;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.sample = sample;
        this.savePath = savePath;
        this.fileService = new FileServiceImpl();
    }

    @Override
    public void subscribe(ObservableEmitter<List<UploadFileResult>> e) throws Exception {

        File tempFile;
        // 用于保存临时文件
        List<File> tempList = new ArrayList<>();
        try {
            List<UploadImageInfo> infoList = new ArrayList<>();
            for (Uri uri : imageUriList) {
                tempFile = createTempFile();
                // Each temp file is registered before sampling so the finally block deletes it
                // even when sampling fails or throws.
                tempList.add(tempFile);
                UploadImageInfo uploadImageInfo = doSample(context, uri, tempFile);
                // A null result aborts the whole batch before any upload starts.
                if (uploadImageInfo == null) {
                    throw new RuntimeException("压缩失败");
                }
                infoList.add(uploadImageInfo);
            }

            // Exactly one list is emitted, in the same order as imageUriList.
            e.onNext(uploadImage(infoList));
            e.onComplete();
        } catch (IOException ex) {
            // Any IOException, whether from creating a temp file or from the upload itself,
            // surfaces as this RuntimeException without its cause. Errors reach only an observer
            // still there: a cancelled upload drops them.
            e.tryOnError(new RuntimeException("创建文件失败"));
        } catch (Exception ex) {
            e.tryOnError(ex);
        } finally {
            // 删除临时文件
            File file;
            // Deletion failures are only logged; nothing is thrown from this block.
            Iterator<File> fileIterator = tempList.iterator();
            while (fileIterator.hasNext()) {
                file = fileIterator.next();
                if (file.delete()) {
                    LogUtils.d(TAG, "删除临时文件：" + file.getAbsolutePath());
                } else {
                    LogUtils.d(TAG, "删除临时文件失败：" + file.getAbsolutePath());
                }
            }
        }
    }

    private List<UploadFileResult> uploadImage(List<UploadImageInfo> imageInfos)
            throws IOException, RespException {
        List<UploadFileResult> fileResultList = new ArrayList<>();
        for (UploadImageInfo imageInfo : imageInfos) {
            // Uploads run one after another; an exception here abandons the remaining images.
            String result = fileService.upload(imageInfo.getFile(), savePath);
            UploadFileResult uploadFileResult = gson.fromJson(
                    result,
                    UploadFileResult.class);
            // A null parse, as Gson gives for an empty response, or any code other than 200 counts
            // as failure.
            if (uploadFileResult == null || uploadFileResult.getCode() != 200) {
                throw new RuntimeException("文件上传失败");
            }
            fileResultList.add(uploadFileResult);
        }

        return fileResultList;
    }

    /**
     * Always writes JPEG at quality 90, whatever the source format, and returns false instead of
     * throwing on I/O errors.
     */
    private boolean saveBitmap2File(Bitmap bitmap, File imageFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private File createTempFile() throws IOException {
        return FileUtils.createTempImageFile();
    }

    /**
     * Doubles the sample size until one more halving would bring either dimension to or below the
     * target. Example: 4000 by 3000 toward 1080 by 810 has halves 2000 and 1500; at size 1 both
     * exceed the target, at 2 the height 750 does not, so the result is 2.
     */
    private int getSampleSize(int width, int height, int destWidth, int destHeight) {
        int sampleSize = 1;
        if (height > maxWidth || width > maxHeight) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / sampleSize) > destHeight
                    && (halfWidth / sampleSize) > destWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    @Nullable
    private UploadImageInfo doSample(Context context, Uri sourceUri, File outputFile) {
        // Falls back to the Uri's last path segment when the resolver yields no name.
        String fileName = AndroidUriUtils.getNameFromUri(context, sourceUri);
        if (TextUtils.isEmpty(fileName)) {
            fileName = sourceUri.getLastPathSegment();
        }
        FileDescriptor fileDescriptor;
        ParcelFileDescriptor parcelFileDescriptor;
        long uriSize;
        try {
            // The same descriptor is reused for the bounds pass, the pixel decode and the EXIF
            // read, and closed once sampling ends.
            parcelFileDescriptor = context.getContentResolver()
                    .openFileDescriptor(sourceUri, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            uriSize = getUriFileSize(context, sourceUri);
        } catch (FileNotFoundException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only dimensions and mime type and allocates no pixels.
        options.inJustDecodeBounds = true;
        Rect outPadding = new Rect();
        // decodeFileDescriptor leaves the descriptor's position unchanged, which lets the later
        // decode read the same descriptor again.
        BitmapFactory.decodeFileDescriptor(fileDescriptor, outPadding, options);
        String mimeType = options.outMimeType;
        // A zero size together with a zero width means the Uri gave nothing usable, so the
        // descriptor is closed and null returned.
        if (uriSize == 0 && options.outWidth == 0) {
            FileUtils.close(parcelFileDescriptor);
            return null;
        }
        if (uriSize == 0) {
            // Only a logged estimate: 3000 by 4000 gives 12,000,000 / 3 = 4,000,000, logged as
            // "3M".
            long inMemSize = options.outWidth * options.outHeight / 3;
            LogUtils.d(TAG, "原文件大小：" + getFileSize(inMemSize));
        }
        try {
            Bitmap outBitmap;
            if (sample) {
                int orgWidth = options.outWidth;
                int orgHeight = options.outHeight;
                // 结果图片宽度
                int width;
                // 结果图片高度
                int height;
                // The longer side is capped by its bound and the other side scaled to keep the
                // aspect ratio; squares take the height branch. Example: 4000 by 3000 becomes 1080
                // by 810, and 3000 by 4000 becomes 1440 by 1920.
                if (orgWidth > orgHeight) {
                    width = Math.min(orgWidth, maxWidth);
                    height = orgHeight * width / orgWidth;
                } else {
                    // A zero source height makes the division below throw ArithmeticException,
                    // which the catch turns into a null result.
                    height = Math.min(orgHeight, maxHeight);
                    width = orgWidth * height / orgHeight;
                }
                int sampleSize = getSampleSize(orgWidth, orgHeight, width, height);
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;

                // Residual scale from the power-of-two decode to the exact target: for 4000 by
                // 3000 at sample size 2 the decode is 2000 by 1500, and 1080/2000 = 810/1500 =
                // 0.54.
                float widthScale = (float) width / (orgWidth / sampleSize);
                float heightScale = (float) height / (orgHeight / sampleSize);
                // Sources already within the target are decoded at full size and never enlarged.
                if (widthScale >= 1 && heightScale >= 1) {
                    options.inSampleSize = 1;
                    widthScale = 1;
                    heightScale = 1;
                }

                // 缩放
                Matrix matrix = new Matrix();
                matrix.postScale(widthScale, heightScale);

                // 解码压缩
                Bitmap sampledBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
                        outPadding, options);

                // 旋转
                ExifInterface exifInterface = new ExifInterface(new FileInputStream(fileDescriptor));
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Rotation is appended after the scale. The 90, 180 and 270 degree EXIF
                // orientations are applied; other values leave the image unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }

                // Applies scale and rotation in one filtered copy; a 90 or 270 degree rotation
                // swaps the output's width and height.
                outBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0,
                        sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
            } else {
                options.inJustDecodeBounds = false;
                outBitmap = BitmapFactory
                        .decodeFileDescriptor(fileDescriptor, outPadding, options);
            }
            // A failed decode gives null here in the unsampled branch, or an exception from
            // createBitmap in the sampled one; both end in a null result.
            if (outBitmap == null) {
                return null;
            }

            if (saveBitmap2File(outBitmap, outputFile)) {
                // The recorded mime type comes from the bounds pass over the source, even though
                // the saved file is JPEG.
                return new UploadImageInfo(fileName, mimeType, outputFile);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The EXIF stream reads through this descriptor, so closing it releases both.
            FileUtils.close(parcelFileDescriptor);
        }
        return null;
    }

    /**
     * Falls back to the length of the resolved file path when the resolver reports 0;
     * File.length() is 0 for a missing file, which doSample then treats like an empty Uri.
     */
    private long getUriFileSize(Context context, Uri uri) {
        long uriSize = AndroidUriUtils.getRealSizeFromUri(context, uri);
        if (uriSize == 0) {
            String filePath = AndroidUriUtils.getRealFilePathFromUri(context, uri);
            uriSize = new File(filePath).length();
        }
        return uriSize;
    }

    /**
     * Uses integer division: 1023 gives "1023B", 2048 gives "2K", and 5,000,000 gives "4M".
     */
    private String getFileSize(long inMemSize) {
        StringBuilder builder = new StringBuilder();
        if (inMemSize < 1024) {
            builder.append(inMemSize);
            builder.append("B");
        } else if (inMemSize < 1024 * 1024) {
            builder.append(inMemSize / 1024);
            builder.append("K");
        } else {
            builder.append(inMemSize / 1024 / 1024);
            builder.append("M");
        }
        return builder.toString();
    }
}
