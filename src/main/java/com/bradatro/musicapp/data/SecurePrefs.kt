/*
 * Persists the app's login fields, auto-upload settings and last-run results, a pending-update
 * flag and per-user manual queue track ids in one SharedPreferences file. The backing file is
 * chosen once, at construction: an encrypted file when the master key and file can be built,
 * otherwise a private plain file. Every accessor then reads and writes whichever file was picked.
 * Each setter writes through apply(), so a new value is visible in memory at once and reaches disk
 * later.
 */
package com.bradatro.musicapp.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecurePrefs(context: Context) {
    /**
     * Building the AES256-GCM master key or opening the encrypted file can throw. Any Exception
     * from either step is caught here and drops to the fallback below instead of propagating out
     * of the constructor.
     */
    private val prefs: SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names are encrypted with AES256-SIV, which is deterministic, so the same key name
        // always maps to the same stored name and lookups work. Values are encrypted with
        // AES256-GCM.
        EncryptedSharedPreferences.create(
            context,
            "secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        Log.w("MSO", "Encrypted prefs failed, falling back to plain prefs", e)
        // The fallback uses a different file name, so values saved in the encrypted file are not
        // visible here, and the reverse also holds. When the store switches between the two, it
        // starts from the getters' defaults.
        context.getSharedPreferences("secure_prefs_fallback", Context.MODE_PRIVATE)
    }

    /**
     * The string getters return empty text for a missing key, and the elvis operator covers
     * getString's nullable return type.
     */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_BASE_URL, value).apply()

    var username: String
        get() = prefs.getString(KEY_USERNAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    var password: String
        get() = prefs.getString(KEY_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PASSWORD, value).apply()

    var remember: Boolean
        get() = prefs.getBoolean(KEY_REMEMBER, false)
        set(value) = prefs.edit().putBoolean(KEY_REMEMBER, value).apply()

    var autoUploadEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_ENABLED, value).apply()

    var autoUploadTreeUri: String
        get() = prefs.getString(KEY_AUTO_TREE_URI, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTO_TREE_URI, value).apply()

    /**
     * Unlike the other strings, a missing scope reads as "private" instead of empty.
     */
    var autoUploadScope: String
        get() = prefs.getString(KEY_AUTO_SCOPE, "private") ?: "private"
        set(value) = prefs.edit().putString(KEY_AUTO_SCOPE, value).apply()

    var autoUploadScopeLabel: String
        get() = prefs.getString(KEY_AUTO_SCOPE_LABEL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTO_SCOPE_LABEL, value).apply()

    var autoUploadPath: String
        get() = prefs.getString(KEY_AUTO_PATH, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTO_PATH, value).apply()

    /**
     * Reads as 60 when never set. The setter stores whatever Long it is given, with no range
     * check.
     */
    var autoUploadIntervalMin: Long
        get() = prefs.getLong(KEY_AUTO_INTERVAL, 60L)
        set(value) = prefs.edit().putLong(KEY_AUTO_INTERVAL, value).apply()

    /**
     * This is the only flag here that reads as true when unset.
     */
    var autoUploadWifiOnly: Boolean
        get() = prefs.getBoolean(KEY_AUTO_WIFI_ONLY, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_WIFI_ONLY, value).apply()

    var autoUploadChargingOnly: Boolean
        get() = prefs.getBoolean(KEY_AUTO_CHARGING_ONLY, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_CHARGING_ONLY, value).apply()

    var autoUploadVersioned: Boolean
        get() = prefs.getBoolean(KEY_AUTO_VERSIONED, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_VERSIONED, value).apply()

    var autoUploadPhotosEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_PHOTOS_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_PHOTOS_ENABLED, value).apply()

    /**
     * Each autoUploadLast* setter commits through its own apply(). A reader between two setter
     * calls can therefore see new values for some results and old values for others.
     */
    var autoUploadLastStatus: String
        get() = prefs.getString(KEY_AUTO_LAST_STATUS, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTO_LAST_STATUS, value).apply()

    var autoUploadLastError: String
        get() = prefs.getString(KEY_AUTO_LAST_ERROR, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTO_LAST_ERROR, value).apply()

    var autoUploadLastAt: Long
        get() = prefs.getLong(KEY_AUTO_LAST_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_AUTO_LAST_AT, value).apply()

    var autoUploadLastTotal: Int
        get() = prefs.getInt(KEY_AUTO_LAST_TOTAL, 0)
        set(value) = prefs.edit().putInt(KEY_AUTO_LAST_TOTAL, value).apply()

    var autoUploadLastUploaded: Int
        get() = prefs.getInt(KEY_AUTO_LAST_UPLOADED, 0)
        set(value) = prefs.edit().putInt(KEY_AUTO_LAST_UPLOADED, value).apply()

    var autoUploadLastBytes: Long
        get() = prefs.getLong(KEY_AUTO_LAST_BYTES, 0L)
        set(value) = prefs.edit().putLong(KEY_AUTO_LAST_BYTES, value).apply()

    var autoUploadLastDurationMs: Long
        get() = prefs.getLong(KEY_AUTO_LAST_DURATION, 0L)
        set(value) = prefs.edit().putLong(KEY_AUTO_LAST_DURATION, value).apply()

    /**
     * Reads the flag apart from the version code. After clearPendingUpdateInstall, the two read
     * back as false and 0.
     */
    fun getPendingUpdateInstall(): Boolean =
        prefs.getBoolean(KEY_PENDING_UPDATE_INSTALL, false)

    fun getPendingUpdateVersionCode(): Long =
        prefs.getLong(KEY_PENDING_UPDATE_VERSION_CODE, 0L)

    /**
     * Both keys go into one editor, so a single apply() stores the flag and the code together.
     */
    fun savePendingUpdateInstall(versionCode: Long) {
        prefs.edit()
            .putBoolean(KEY_PENDING_UPDATE_INSTALL, true)
            .putLong(KEY_PENDING_UPDATE_VERSION_CODE, versionCode)
            .apply()
    }

    /**
     * Removes the keys instead of writing false and 0, so the getters supply their defaults
     * afterwards.
     */
    fun clearPendingUpdateInstall() {
        prefs.edit()
            .remove(KEY_PENDING_UPDATE_INSTALL)
            .remove(KEY_PENDING_UPDATE_VERSION_CODE)
            .apply()
    }

    /**
     * A blank username has no key, so the result is an empty list and prefs is never read.
     * Otherwise the stored string, or empty text if absent, goes to decodeQueueTrackIds.
     */
    fun loadManualQueueTrackIds(username: String): List<String> {
        val key = manualQueueKey(username) ?: return emptyList()
        return decodeQueueTrackIds(prefs.getString(key, "").orEmpty())
    }

    fun saveManualQueueTrackIds(username: String, trackIds: List<String>) {
        // A blank username has no key, so the call returns without saving anything.
        val key = manualQueueKey(username) ?: return
        val encoded = encodeQueueTrackIds(trackIds)
        prefs.edit().apply {
            // When the encoded value is blank, the key is deleted instead of written, so no blank
            // entry stays under it.
            if (encoded.isBlank()) remove(key) else putString(key, encoded)
            // Inside this block, apply() resolves to Editor.apply(), which commits the edit in
            // memory and queues the disk write.
            apply()
        }
    }

    /**
     * Trims and lowercases the name, so " Mix " and "mix" share the key music_manual_queue:mix.
     * Returns null when nothing is left after trimming.
     */
    private fun manualQueueKey(username: String): String? {
        val safeUser = username.trim().lowercase().takeIf { it.isNotBlank() } ?: return null
        return "$KEY_MANUAL_QUEUE_PREFIX$safeUser"
    }

    companion object {
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_REMEMBER = "remember"
        private const val KEY_AUTO_ENABLED = "auto_upload_enabled"
        private const val KEY_AUTO_TREE_URI = "auto_upload_tree_uri"
        private const val KEY_AUTO_SCOPE = "auto_upload_scope"
        private const val KEY_AUTO_SCOPE_LABEL = "auto_upload_scope_label"
        private const val KEY_AUTO_PATH = "auto_upload_path"
        private const val KEY_AUTO_INTERVAL = "auto_upload_interval_min"
        private const val KEY_AUTO_WIFI_ONLY = "auto_upload_wifi_only"
        private const val KEY_AUTO_CHARGING_ONLY = "auto_upload_charging_only"
        private const val KEY_AUTO_VERSIONED = "auto_upload_versioned"
        private const val KEY_AUTO_PHOTOS_ENABLED = "auto_upload_photos_enabled"
        private const val KEY_AUTO_LAST_STATUS = "auto_upload_last_status"
        private const val KEY_AUTO_LAST_ERROR = "auto_upload_last_error"
        private const val KEY_AUTO_LAST_AT = "auto_upload_last_at"
        private const val KEY_AUTO_LAST_TOTAL = "auto_upload_last_total"
        private const val KEY_AUTO_LAST_UPLOADED = "auto_upload_last_uploaded"
        private const val KEY_AUTO_LAST_BYTES = "auto_upload_last_bytes"
        private const val KEY_AUTO_LAST_DURATION = "auto_upload_last_duration_ms"
        private const val KEY_PENDING_UPDATE_INSTALL = "pending_update_install"
        private const val KEY_PENDING_UPDATE_VERSION_CODE = "pending_update_version_code"
        /**
         * Per-user queue keys are this prefix followed by the normalized username built in
         * manualQueueKey.
         */
        private const val KEY_MANUAL_QUEUE_PREFIX = "music_manual_queue:"
    }
}
