/*
 * Validates and normalizes music server base URLs, prepares APK update downloads, and reads
 * package version and signing details. Every URL helper runs input through
 * normalizeMusicServerBaseUrl, so an empty string means the input was rejected. For updates,
 * parseUpdateInfoJson checks the manifest and resolves the APK URL against the manifest's own URL.
 * A file's hash from sha256Hex can then be compared with the manifest's lowercased sha256. The
 * package helpers choose between the API 28+ fields and the older deprecated ones.
 */
package com.bradatro.musicapp.data

import android.content.pm.PackageInfo
import android.os.Build
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.MessageDigest
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

fun normalizeMusicServerBaseUrl(input: String): String {
    val raw = input.trim()
    // Any whitespace inside the input rejects it rather than being stripped.
    if (raw.isBlank() || raw.any(Char::isWhitespace)) return ""
    val candidate = if (raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true)) {
        raw
    } else {
        "https://$raw"
    }
    val parsed = runCatching { URI(candidate) }.getOrNull() ?: return ""
    val scheme = parsed.scheme?.lowercase(Locale.ROOT).orEmpty()
    val host = parsed.host?.trim()?.lowercase(Locale.ROOT).orEmpty()
    // Only a plain origin passes; any credentials, query or fragment reject the input.
    if (scheme !in setOf("http", "https") || host.isBlank() || parsed.userInfo != null || parsed.query != null || parsed.fragment != null) return ""
    val path = parsed.rawPath.orEmpty()
    if (path.isNotEmpty() && path != "/") return ""
    if (parsed.port != -1 && parsed.port !in 1..65535) return ""
    // Puts brackets back around an IPv6 literal so the port colon that follows stays unambiguous.
    val authority = if (':' in host && !host.startsWith("[")) "[$host]" else host
    return "$scheme://$authority${if (parsed.port > 0) ":${parsed.port}" else ""}"
}

fun buildMusicServerEndpointCandidates(seed: String): List<String> =
    normalizeMusicServerBaseUrl(seed).takeIf { it.isNotBlank() }?.let(::listOf) ?: emptyList()

// Replaces a saved URL that still points at the old public host (default port, no path) with the current public URL.
fun migrateLegacyPublicMusicBaseUrl(savedBaseUrl: String, publicBaseUrl: String): String {
    val current = normalizeMusicServerBaseUrl(publicBaseUrl)
    val saved = normalizeMusicServerBaseUrl(savedBaseUrl)
    // An unusable saved URL falls back to the current one, which may itself be empty.
    if (saved.isBlank()) return current
    val legacyPublicDefault = runCatching {
        val uri = URI(saved)
        // No port, or the scheme's default port, counts as the old public default.
        val defaultPort = uri.port == -1 || uri.scheme.equals("https", ignoreCase = true) && uri.port == 443 ||
            uri.scheme.equals("http", ignoreCase = true) && uri.port == 80
        uri.host.equals("legacy-music.example", ignoreCase = true) && defaultPort &&
            uri.rawPath.orEmpty().let { it.isBlank() || it == "/" }
    }.getOrDefault(false)
    // The saved URL is replaced only when the current public URL normalizes to something
    // non-empty.
    return if (legacyPublicDefault && current.isNotBlank()) current else saved
}

fun parseUpdateInfoJson(body: String, manifestUrl: String): UpdateInfo {
    val obj = JSONObject(body)
    val versionCode = obj.optLong("versionCode", 0L)
    val versionName = obj.optString("versionName", "")
    val rawApkUrl = obj.optString("apkUrl", "")
    val sha256 = obj.optString("sha256", "").trim().lowercase(Locale.ROOT)
    val sizeBytes = obj.optLong("sizeBytes", 0L)
    // Failures are reported as short code strings in the exception message.
    if (versionCode <= 0L || versionName.isBlank()) throw IllegalStateException("update_version_invalid")
    if (rawApkUrl.isBlank()) throw IllegalStateException("apk_url_missing")
    if (!sha256.matches(Regex("[0-9a-f]{64}"))) throw IllegalStateException("apk_sha256_invalid")
    if (sizeBytes <= 0L) throw IllegalStateException("apk_size_invalid")
    val resolvedApkUrl = manifestUrl.toHttpUrlOrNull()?.resolve(rawApkUrl.trim())?.toString()
        ?: throw IllegalStateException("update_url_invalid")
    return UpdateInfo(versionCode, versionName, resolvedApkUrl, sha256, sizeBytes)
}

fun addUpdateCacheBust(rawUrl: String, key: String, value: String): String {
    val httpUrl = rawUrl.toHttpUrlOrNull() ?: throw IllegalStateException("update_url_invalid")
    // Removing the key first leaves exactly one value for it.
    return httpUrl.newBuilder()
        .removeAllQueryParameters(key)
        .addQueryParameter(key, value)
        .build()
        .toString()
}

fun sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().buffered().use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            // read returns -1 at end of stream, which ends the loop.
            if (read <= 0) break
            digest.update(buffer, 0, read)
        }
    }
    // Lowercase hex matches the form parseUpdateInfoJson stores.
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/**
 * Any IOException is retryable, and so is any exception whose message exactly equals one of these
 * codes.
 */
fun isRetryableApkDownloadError(error: Exception): Boolean = error is IOException ||
    error.message in setOf(
        "apk_download_failed",
        "apk_download_empty",
        "apk_size_mismatch",
    )

@Suppress("DEPRECATION")
internal fun packageVersionCode(info: PackageInfo): Long =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()

@Suppress("DEPRECATION")
internal fun packageCertificateDigests(info: PackageInfo): Set<String> {
    val certificates = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        info.signingInfo?.apkContentsSigners.orEmpty()
    } else {
        info.signatures.orEmpty()
    }
    // Produces one lowercase hex SHA-256 per signer certificate, or an empty set when no signing
    // data is present.
    return certificates.map { certificate ->
        MessageDigest.getInstance("SHA-256")
            .digest(certificate.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }.toSet()
}
