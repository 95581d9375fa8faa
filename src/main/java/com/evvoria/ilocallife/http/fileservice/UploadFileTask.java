/*
 * Wraps a single upload as an RxJava Observable that emits one parsed UploadFileResult and
 * completes, or delivers the error. The static factories fill in context, Uri, save path and
 * flags; subscribeActual then calls FileServiceImpl synchronously on the subscribing thread and
 * parses the returned JSON with Gson. The sampling path runs only when both the image flag and the
 * sample flag are set, as newImageTask does; newTask with doSampleIfImage true still uploads the
 * raw Uri. Each subscription performs a fresh upload.
 */
package com.evvoria.ilocallife.http.fileservice;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

public class UploadFileTask extends Observable<UploadFileResult> {

    private final Gson gson = new Gson();

    private FileService mFileModel;
    private Context mContext;
    private Uri mFileUri;
    private String mSavePath;
    private boolean mDoSample;
    private boolean mImageType;

    {
        // Each task gets its own FileServiceImpl, created before any factory sets the other
        // fields.
        mFileModel = new FileServiceImpl();
    }

    public static UploadFileTask newTask(Context context,
                                         @NonNull Uri uri,
                                         @Nullable String savePath) {
        // Sampling stays off and the image flag stays false, so this always takes the plain Uri
        // upload.
        return newTask(context, uri, savePath, false);
    }

    public static UploadFileTask newTask(Context context,
                                         @NonNull Uri uri,
                                         @Nullable String savePath,
                                         boolean doSampleIfImage) {
        UploadFileTask task = new UploadFileTask();
        task.setContext(context);
        task.setFileUri(uri);
        task.setSavePath(savePath);
        task.setDoSample(doSampleIfImage);
        return task;
    }

    public static UploadFileTask newImageTask(Context context,
                                              @NonNull Uri uri,
                                              @Nullable String savePath) {
        UploadFileTask task = newTask(context, uri, savePath, true);
        task.setImageType(true);
        return task;
    }

    @Override
    protected void subscribeActual(Observer<? super UploadFileResult> observer) {
        // The disposable is a no-op, so disposing does not interrupt an upload that is already
        // running.
        observer.onSubscribe(Disposables.empty());
        try {
            String result;
            // The plain Uri upload runs unless both flags are true; with only mDoSample set, the
            // raw file is still sent unsampled.
            if (!mImageType || !mDoSample) {
                result = mFileModel.upload(mContext, mFileUri, mSavePath);
            } else {
                result = mFileModel.uploadImage(mContext, mFileUri, mSavePath);
            }
            // Malformed JSON throws a runtime exception from Gson, which the catch below delivers
            // through onError.
            UploadFileResult fileResult = gson.fromJson(
                    result,
                    UploadFileResult.class);
            observer.onNext(fileResult);
        } catch (Exception e) {
            observer.onError(e);
            // Returning here keeps onComplete from following onError.
            return;
        }
        observer.onComplete();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    public void setFileUri(Uri fileUri) {
        mFileUri = fileUri;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public void setDoSample(boolean doSample) {
        mDoSample = doSample;
    }

    public void setImageType(boolean imageType) {
        mImageType = imageType;
    }
}
