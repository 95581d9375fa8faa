/*
 * Builds the pieces of a form upload: an MD5 hex digest of content from a File or a content Uri, a
 * Base64 policy from a parameter map, and raw MD5 and HMAC-SHA1 bytes for signing. Both public
 * md5Hex overloads open a stream and pass it to the private one, which reads the stream in
 * BLOCK_SIZE chunks and closes it. All text is encoded as UTF-8, so digests and policies do not
 * depend on the platform charset.
 */
package com.evvoria.ilocallife.util.upyun;

import android.content.Context;
import android.net.Uri;

import com.evvoria.ilocallife.util.upyun.exception.RespException;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes, policy and signature of the upload form API.
 */
public class UpYunUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String md5Hex(File file) throws IOException, RespException {
        // If the file cannot be opened, FileInputStream throws FileNotFoundException, an
        // IOException. An opened stream is closed by the private md5Hex.
        return md5Hex(new FileInputStream(file));
    }

    public static String md5Hex(Context context, Uri uri) throws IOException, RespException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null, and that case is reported as a RespException with code
        // -1.
        if (in == null) {
            throw new RespException(-1, "cannot read " + uri);
        }
        return md5Hex(in);
    }

    /**
     * Base64 of the parameters as one JSON object.
     */
    public static String getPolicy(Map<String, Object> params) {
        // The JSON text is Base64-encoded in one line with no wrapping.
        return Base64Coder.encode(new JSONObject(params).toString().getBytes(UTF_8));
    }

    public static byte[] md5(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
    }

    /**
     * HMAC-SHA1 of data keyed with key.
     */
    public static byte[] calculateRFC2104HMACRaw(byte[] key, String data)
            throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data.getBytes(UTF_8));
    }

    /**
     * Lower-case hex MD5 of the stream, which is closed afterwards.
     */
    private static String md5Hex(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[UpConfig.BLOCK_SIZE];
            int n;
            // The loop ends when read returns -1 at end of stream; each chunk of up to BLOCK_SIZE
            // bytes is added to the digest.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xFF turns the signed byte into 0..255 so %02x prints exactly two digits;
                // for example, byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, but the checked exception is wrapped here to
            // fit the declared IOException.
            throw new IOException(e);
        } finally {
            // Closing in finally releases the caller's stream even when reading fails.
            in.close();
        }
    }
}
