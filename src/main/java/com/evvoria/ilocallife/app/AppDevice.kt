/*
 * Derives three device identifiers and caches each in the prefDeviceInfo shared preferences, so
 * each is computed once and read back on later launches. init must run before installationId,
 * deviceInfoCode or getDeviceUuid is used, because those lateinit fields throw until they are set.
 * deviceInfoCode hashes Build fields, deviceId hashes hardware identifiers with fixed fallbacks,
 * and installationId is a UUID that mixes in the current time.
 */
package com.evvoria.ilocallife.app

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import java.util.UUID

object AppDevice {

    private const val TAG = "AppDevice"

    /**
     * Placeholders that are substituted when a hardware source yields nothing, so the hashed input
     * stays well formed.
     */
    private val MAC_DEFAULT = "00:00:00:00:00:00"
    private val IMEI_DEFAULT = "000000000000000"
    private val ANDROID_ID_DEFAULT = "FFFFFFFFFFFFFFFF"
    private val BUILD_SERIAL_DEFAULT = "01234567"

    /**
     * Preference keys for the three cached identifiers, all kept in the PREF_APP_DEVICE file.
     */
    private val ITEM_DEVICE_KEY = "deviceId"
    private val ITEM_DEVICE_CODE = "deviceCode"
    private val ITEM_INSTALLATION = "installation"

    private val PREF_APP_DEVICE = "prefDeviceInfo"

    /**
     * Stays empty until setDeviceUuid is called, and while it is empty getDeviceUuid falls back to
     * the hashes.
     */
    private var deviceUuid = ""

    lateinit var installationId: String
    private lateinit var deviceId: String
    lateinit var deviceInfoCode: String

    /**
     * Every lookup uses the application context. deviceId is private and is exposed only through
     * getDeviceUuid.
     */
    fun init(context: Context) {
        initInstallation(context.applicationContext)
        deviceInfoCode = initDeviceInfoCode(context.applicationContext)
        deviceId = initDeviceKey(context.applicationContext)
    }

    fun setDeviceUuid(deviceUuid: String) {
        this.deviceUuid = deviceUuid
    }

    /**
     * The UUID set by setDeviceUuid, else the two cached hashes concatenated, e.g. a 32-char MD5
     * hex plus a 40-char SHA-1 hex gives 72 chars.
     */
    fun getDeviceUuid(): String {
        return deviceUuid.ifEmpty { "$deviceInfoCode$deviceId" }
    }

    private fun initInstallation(context: Context) {
        installationId = getInstallationId(context)
    }

    /**
     * Returns the stored code, and generates and saves a new one only when the entry is missing or
     * empty. apply writes asynchronously, but the value is returned at once.
     */
    private fun initDeviceInfoCode(context: Context): String {
        val sharedPref = context.getSharedPreferences(PREF_APP_DEVICE, Context.MODE_PRIVATE)
        var deviceCode = sharedPref.getString(ITEM_DEVICE_CODE, "") ?: ""
        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = genDeviceInfoCode()
            sharedPref.edit().putString(ITEM_DEVICE_CODE, deviceCode).apply()
        }
        return deviceCode
    }

    /**
     * Joins fourteen Build fields with no separator and MD5-hashes the result into 32 uppercase
     * hex characters.
     */
    private fun genDeviceInfoCode(): String {
        val buffer = StringBuilder()
        buffer.append(Build.BOARD)
        buffer.append(Build.BRAND)
        buffer.append(Build.CPU_ABI)
        buffer.append(Build.DEVICE)
        buffer.append(Build.DISPLAY)
        buffer.append(Build.HOST)
        buffer.append(Build.ID)
        buffer.append(Build.MANUFACTURER)
        buffer.append(Build.MODEL)
        buffer.append(Build.PRODUCT)
        buffer.append(Build.HARDWARE)
        buffer.append(Build.TAGS)
        buffer.append(Build.TYPE)
        buffer.append(Build.USER)

        return md5(buffer.toString())
    }

    /**
     * Uses the same read-or-generate caching as initDeviceInfoCode, under the deviceId key.
     */
    private fun initDeviceKey(context: Context): String {
        val sharedPref = context.getSharedPreferences(PREF_APP_DEVICE, Context.MODE_PRIVATE)
        var deviceId = sharedPref.getString(ITEM_DEVICE_KEY, "") ?: ""
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = deviceKey(context)
            sharedPref.edit().putString(ITEM_DEVICE_KEY, deviceId).apply()
        }
        return deviceId
    }

    /**
     * Newlines keep the four sources apart before SHA-1 hashing, which yields 40 uppercase hex
     * characters.
     */
    private fun deviceKey(context: Context): String {
        val plain = getDeviceIMEI(context) + "\n" +
                getMacAddress(context) + "\n" +
                getAndroidId(context) + "\n" +
                getBuildSerial()

        return sha1(plain)
    }

    /**
     * Returns IMEI_DEFAULT when the telephony service is missing, reports no id, or throws
     * SecurityException for lack of permission.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getDeviceIMEI(context: Context): String {
        val tm: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var deviceId = IMEI_DEFAULT
        try {
            deviceId = tm?.deviceId ?: IMEI_DEFAULT
        } catch (e: SecurityException) {
            // no permission
        }
        Log.d(TAG, "IMEI:$deviceId")
        return deviceId
    }

    /**
     * Falls back to MAC_DEFAULT when the Wi-Fi service or its connection info is unavailable.
     */
    @SuppressLint("HardwareIds")
    private fun getMacAddress(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifi?.connectionInfo?.macAddress ?: MAC_DEFAULT
    }

    /**
     * A null or empty ANDROID_ID is replaced by the fixed default.
     */
    private fun getAndroidId(context: Context): String {
        var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (androidId.isNullOrEmpty()) {
            androidId = ANDROID_ID_DEFAULT
        }
        Log.d(TAG, "ANDROID_ID:$androidId")
        return androidId
    }

    @SuppressLint("HardwareIds")
    private fun getBuildSerial(): String {
        return Build.SERIAL ?: BUILD_SERIAL_DEFAULT
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getSerialNumber(context: Context): String {
        val tm: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var serial = tm?.simSerialNumber ?: ""
        if (isSame(serial)) {
            serial = ""
        }
        Log.d(TAG, serial)
        return serial
    }

    /**
     * Uses the same caching as the other ids. Because genUuid mixes in the clock, a new value
     * appears only after the stored one is cleared.
     */
    private fun getInstallationId(context: Context): String {
        val sharedPref = context.getSharedPreferences(PREF_APP_DEVICE, Context.MODE_PRIVATE)
        var id = sharedPref.getString(ITEM_INSTALLATION, "") ?: ""
        if (TextUtils.isEmpty(id)) {
            id = genUuid()
            sharedPref.edit().putString(ITEM_INSTALLATION, id).apply()
        }
        return id
    }

    /**
     * Starts with D followed by the last digit of each of thirteen Build field lengths. For
     * example, a 7-character BOARD and a 12-character BRAND begin it D72. The serial and the
     * current time are then appended before hashing.
     */
    @SuppressLint("HardwareIds")
    private fun genUuid(): String {
        var uuid = "D" +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 +
                Build.HOST.length % 10 +
                Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +
                Build.TYPE.length % 10 +
                Build.USER.length % 10

        // A serial that is absent, or made of one repeated character, is replaced by the default.
        val serial: String = if (isValidId(Build.SERIAL)) Build.SERIAL else BUILD_SERIAL_DEFAULT
        //append serial
        uuid += "\n$serial"
        uuid += "\n${System.currentTimeMillis()}"
        // nameUUIDFromBytes MD5-hashes the UTF-8 bytes into a version 3 UUID, and dropping the
        // hyphens leaves 32 lowercase hex characters.
        uuid = UUID.nameUUIDFromBytes(uuid.toByteArray(Charsets.UTF_8)).toString()
        return uuid.replace("-", "")
    }

    private fun isSame(serial: String): Boolean {
        val first = serial[0]
        val len = serial.length
        var i = 0
        while (i < len) {
            if (serial[i] != first) {
                return false
            }
            i++
        }
        return true
    }

    /**
     * True only for a non-empty id with at least two distinct characters; for example, 0000 gives
     * false and 0001 gives true.
     */
    private fun isValidId(id: String?): Boolean {
        if (id.isNullOrEmpty()) {
            return false
        }
        val first = id[0]
        val len = id.length
        var i = 0
        while (i < len) {
            if (id[i] != first) {
                return true
            }
            i++
        }
        return false
    }

}
