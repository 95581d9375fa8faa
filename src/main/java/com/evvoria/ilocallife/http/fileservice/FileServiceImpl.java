/*
 * Uploads a File, a content Uri or a sampled image bitmap to the storage bucket as a signed
 * multipart form POST and returns the response body text. Every public method runs the same
 * sequence: compute the content MD5, build the parameter map with generateParams, turn it into a
 * policy with assemblePolicy, sign it with generateSignature, then hand a request body to
 * uploadFile. The order matters because the signature covers the exact policy string and MD5 that
 * are sent. The network call is synchronous, so callers must run it off the Android main thread.
 */
package com.evvoria.ilocallife.http.fileservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.evvoria.ilocallife.http.HttpConfig;
import com.evvoria.ilocallife.http.HttpUrls;
import com.evvoria.ilocallife.http.base.BitmapRequestBody;
import com.evvoria.ilocallife.http.base.UriFormBody;
import com.evvoria.ilocallife.util.AndroidUriUtils;
import com.evvoria.ilocallife.util.image.BitmapInfo;
import com.evvoria.ilocallife.util.image.ImageSampleUtils;
import com.evvoria.ilocallife.util.upyun.Base64Coder;
import com.evvoria.ilocallife.util.upyun.UpConfig;
import com.evvoria.ilocallife.util.upyun.UpYunUtils;
import com.evvoria.ilocallife.util.upyun.exception.RespException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileServiceImpl implements FileService {

    private static final String TAG = "FileServiceImpl";

    /**
     * Bounds passed to ImageSampleUtils.doSample by uploadImage; the sampled bitmap, not the
     * source file, is what gets hashed and uploaded.
     */
    private static final int IMAGE_MAX_WIDTH = 1080;

    private static final int IMAGE_MAX_HEIGHT = 1920;

    /**
     * The bucket name appears in three places that have to agree: the policy's bucket field, the
     * "/ilocallife" path in the signed string and the upload URL.
     */
    private static final String BUCKET = "ilocallife";

    private static final String OPERATOR = "upload";

    /**
     * Only its MD5 bytes are used, as the HMAC key in generateSignature.
     */
    private static final String PASSWORD = "UPYUN_PASSWORD_PLACEHOLDER";

    /**
     * Sent as save-key whenever the caller passes a null path; nothing in this class expands the
     * brace placeholders.
     */
    private static final String DEFAULT_SAVE_PATH = "/ilocallife/{year}{mon}{day}/{random32}{.suffix}";

    /**
     * 生成上传参数
     *
     * @param md5        文件md5
     * @param customPath 自定义路径，为 null 时使用默认路径
     * @return 上传参数
     */
    private Map<String, Object> generateParams(String md5, String customPath) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("bucket", BUCKET);
        if (customPath == null) {
            paramsMap.put("save-key", DEFAULT_SAVE_PATH);
        } else {
            paramsMap.put("save-key", customPath);
        }
        paramsMap.put("content-md5", md5);
        paramsMap.put("return-url", "httpbin.org/post");
        // An absolute Unix time in seconds: current milliseconds divided by 1000, plus
        // UpConfig.EXPIRATION.
        paramsMap.put("expiration", System.currentTimeMillis() / 1000 + UpConfig.EXPIRATION);
        return paramsMap;
    }

    @Override
    public String upload(@NonNull File file, @Nullable String customPath) throws IOException, RespException {
        // The MD5 is computed before signing because it is both a policy field and the last
        // segment of the signed string.
        Map<String, Object> args = generateParams(UpYunUtils.md5Hex(file), customPath);
        String policy = assemblePolicy(args);
        String signature = generateSignature(args, policy);
        return postFile(file, policy, signature);
    }

    @Override
    public String upload(Context context, @NonNull Uri fileUri, @Nullable String customPath) throws IOException, RespException {
        Map<String, Object> args = generateParams(UpYunUtils.md5Hex(context, fileUri), customPath);
        String policy = assemblePolicy(args);
        String signature = generateSignature(args, policy);
        return postFile(context, fileUri, policy, signature);
    }

    @Override
    public String uploadImage(Context context, @NonNull Uri imageUri, String savePath) throws IOException, RespException, IllegalAccessException {
        BitmapInfo bitmapInfo = ImageSampleUtils.doSample(context,
                imageUri, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT);
        // A null sampling result stops the upload with IllegalAccessException before any request
        // is made.
        if (bitmapInfo == null) {
            throw new IllegalAccessException("image access failed.");
        }
        String mimeType = bitmapInfo.getMimeType();
        String fileName = AndroidUriUtils.getNameFromUri(context, imageUri);
        // The MD5 here is taken over the bitmap as md5Hex re-encodes it, not over the source file.
        Map<String, Object> args = generateParams(md5Hex(bitmapInfo.getBitmap(), mimeType), savePath);
        String policy = assemblePolicy(args);
        String signature = generateSignature(args, policy);
        return postBitmap(context, fileName, bitmapInfo.getBitmap(), mimeType, policy, signature);
    }

    private String postBitmap(Context context, @Nullable String fileName, Bitmap inputBitmap, String mimeType,
                              String policy, String signature) throws IOException, RespException {
        // A null or empty Uri name falls back to "image" as the multipart filename.
        return uploadFile(
                TextUtils.isEmpty(fileName) ? "image" : fileName,
                new BitmapRequestBody(inputBitmap, mimeType),
                policy,
                signature
        );
    }

    private String postFile(Context context, Uri fileUri, String policy, String signature) throws IOException, RespException {
        String fileName = "image";
        // Any failure of the name lookup is swallowed and leaves the "image" fallback; an empty
        // name is replaced the same way.
        try {
            fileName = AndroidUriUtils.getNameFromUri(context, fileUri);
            if (TextUtils.isEmpty(fileName)) {
                fileName = "image";
            }
        } catch (Exception ignore) {}
        return uploadFile(fileName,
                new UriFormBody(context, fileUri),
                policy,
                signature
        );
    }

    private String postFile(File file, String policy, String signature) throws IOException, RespException {
        String fileName = "image";
        try {
            fileName = file.getName();
        } catch (Exception ignore) {}
        // The part is created with a null media type, so the file bytes go without a content type
        // of their own.
        return uploadFile(fileName, FormBody.create(null, file), policy, signature);
    }

    private String uploadFile(String fileName, RequestBody requestBody, String policy, String signature) throws IOException, RespException {
        // Three form fields: the file part, the policy, and an authorization value shaped "UPYUN
        // upload:<signature>".
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, requestBody)
                .addFormDataPart("policy", policy)
                .addFormDataPart("authorization", "UPYUN " + OPERATOR + ":" + signature)
                .build();
        Request goalRequest = new Request.Builder()
                .addHeader("x-upyun-api-version", "2")
                .header("User-Agent", "upyun-android-sdk 2.0.5")
                .url(HttpUrls.hostUrl() + "/" + BUCKET)
                .post(body)
                .build();
        // execute() blocks until the response arrives; network IOExceptions propagate to the
        // caller unchanged.
        Response response = HttpConfig.getOkHttpClient().newCall(goalRequest).execute();
        ResponseBody responseBody = response.body();
        // Only a 2xx status with a body counts as success; otherwise RespException carries the
        // HTTP code and either the body text or a fixed message when there is no body.
        if (responseBody != null && response.isSuccessful()) {
            return responseBody.string();
        } else {
            throw responseBody == null
                    ? new RespException(response.code(), "上传失败")
                    : new RespException(response.code(), responseBody.string());
        }
    }
    /**
     * 组装 policy
     *
     * @param paramsMap 上传参数
     * @return policy
     */
    private String assemblePolicy(Map<String, Object> paramsMap) {
        return UpYunUtils.getPolicy(paramsMap);
    }

    /**
     * Builds the string METHOD&/bucket[&date]&policy[&md5], computes an HMAC over it keyed by the
     * MD5 of PASSWORD, and Base64-encodes the raw bytes. Example: policy P and MD5 abc give
     * "POST&/ilocallife&P&abc".
     */
    private String generateSignature(Map<String, Object> argsMap, String policy) {
        String modifiedDate = (String) argsMap.get("date");
        String md5Value = (String) argsMap.get("content-md5");

        StringBuilder sb = new StringBuilder();
        sb.append("POST");
        sb.append("&");
        sb.append("/");
        sb.append(BUCKET);
        // generateParams never puts a "date" entry, so with the callers in this class this segment
        // is always left out.
        if (modifiedDate != null) {
            sb.append("&");
            sb.append(modifiedDate);
        }
        sb.append("&");
        sb.append(policy);
        if (md5Value != null) {
            sb.append("&");
            sb.append(md5Value);
        }
        String sign = sb.toString();
        sign = sign.trim();
        // Stays null when the HMAC call returns null or throws; the caught exceptions are only
        // logged, not rethrown.
        String signature = null;
        try {
            byte[] md5 = UpYunUtils.md5(PASSWORD);
            byte[] bytes = UpYunUtils.calculateRFC2104HMACRaw(md5, sign);
            if (bytes != null) {
                signature = Base64Coder.encodeLines(bytes);
            }
        } catch (SignatureException e) {
            Log.e(TAG, "签名计算失败");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "找不到 SHA1 算法");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "password 错误");
        }
        return signature;
    }

    /**
     * Encodes the bitmap as PNG when the mime type is exactly "image/png" and as JPEG otherwise,
     * both at quality 90, then digests the compressed bytes read back in UpConfig.BLOCK_SIZE
     * chunks.
     */
    private static String md5Hex(Bitmap bitmap, String mimeType) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if ("image/png".equals(mimeType)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            }
            InputStream fis = new ByteArrayInputStream(baos.toByteArray());// 文件流
            int numRead = 0;
            byte[] buf = new byte[UpConfig.BLOCK_SIZE];
            while ((numRead = fis.read(buf)) > 0) {
                digest.update(buf, 0, numRead);
            }
            buf = digest.digest();
            StringBuilder sb = new StringBuilder(buf.length * 2);
            for (byte b : buf) {
                // Java bytes are signed, so 256 is added to negatives, and values under 16 get a
                // leading zero: byte -1 gives "ff" and byte 10 gives "0a", making 32 hex
                // characters for the 16-byte digest.
                int a = b;
                if (a < 0) {
                    a += 256;
                }
                if (a < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(a));
            }
            return sb.toString();
        } catch (NullPointerException e) {
            throw new RuntimeException("file not found", e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("file not found", e);
        } catch (IOException e) {
            throw new RuntimeException("file get md5 failed", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MessageDigest不支持MD5Util", e);
        }
    }
}
