/*
 * Hashes a string's UTF-8 bytes with a JDK MessageDigest and renders the digest as uppercase hex.
 * The checked exceptions are rethrown as AssertionError.
 */
package com.evvoria.ilocallife.app

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Indexed by a 4-bit value to get its hex digit.
 */
private val hexArray = "0123456789ABCDEF".toCharArray()

fun md5(plain: String): String {
    try {
        val md5 = MessageDigest.getInstance("MD5")
        val hash = md5.digest(plain.toByteArray(charset("UTF-8")))
        return bytesToHex(hash)
    } catch (e: NoSuchAlgorithmException) {
        throw AssertionError(e)
    } catch (e: UnsupportedEncodingException) {
        throw AssertionError(e)
    }

}

fun sha1(plain: String): String {
    try {
        val sha1 = MessageDigest.getInstance("SHA-1")
        val hash = sha1.digest(plain.toByteArray(charset("UTF-8")))
        return bytesToHex(hash)
    } catch (e: NoSuchAlgorithmException) {
        throw AssertionError(e)
    } catch (e: UnsupportedEncodingException) {
        throw AssertionError(e)
    }

}

fun sha256(plain: String): String {
    try {
        val sha256 = MessageDigest.getInstance("SHA256")
        val hash = sha256.digest(plain.toByteArray(charset("UTF-8")))
        return bytesToHex(hash)
    } catch (e: NoSuchAlgorithmException) {
        throw AssertionError(e)
    } catch (e: UnsupportedEncodingException) {
        throw AssertionError(e)
    }

}

/**
 * Writes two characters per byte, high nibble first, so a 16-byte MD5 digest becomes 32
 * characters.
 */
fun bytesToHex(bytes: ByteArray): String {
    val hexChars = CharArray(bytes.size * 2)
    for (j in bytes.indices) {
        // Masking stops sign extension: byte 0xAF reads as -81, and AND 0xFF gives 175, which
        // splits into A and F.
        val v = bytes[j].toInt() and 0xFF
        hexChars[j * 2] = hexArray[v ushr 4]
        hexChars[j * 2 + 1] = hexArray[v and 0x0F]
    }
    return String(hexChars)
}
