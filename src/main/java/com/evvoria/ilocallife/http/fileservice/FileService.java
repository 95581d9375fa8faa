/*
 * Contract for uploading content and returning the server's raw response text, from a File, from a
 * content Uri, or from an image Uri that FileServiceImpl first samples down; each call takes a
 * destination path.
 */
package com.evvoria.ilocallife.http.fileservice;

import android.content.Context;
import android.net.Uri;

import com.evvoria.ilocallife.util.upyun.exception.RespException;

import java.io.File;
import java.io.IOException;

public interface FileService {
    String upload(File file, String path) throws IOException, RespException;

    String upload(Context context, Uri uri, String path) throws IOException, RespException;

    String uploadImage(Context context, Uri uri, String savePath) throws IOException, RespException, IllegalAccessException;

}
