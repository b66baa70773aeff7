/*
 * Downloads an update APK into the app's cache directory and returns the finished file. The
 * request URL gets a version parameter, the body streams into a .part file, and that file is
 * size-checked and handed to the repository's verification before being renamed. A partial
 * download therefore never sits under the final name. Every failure deletes the .part file, and
 * one retry happens when the first failure counts as retryable.
 */
package com.bradatro.musicapp.data

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

internal class DownloadApkCall(
    private val info: UpdateInfo,
    private val repository: MusicRepository
) {
    suspend operator fun invoke(): File = withContext(Dispatchers.IO) {
        val downloadUrl = addUpdateCacheBust(info.apkUrl, "v", info.versionCode.toString())
        val request = Request.Builder().url(downloadUrl).get().build()
        val outputDir = File(repository.context.cacheDir, "apk")
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw IllegalStateException("apk_cache_unavailable")
        }
        // Both names embed versionCode; for example, 42 gives MSO_Music-42.apk and
        // MSO_Music-42.apk.part.
        val output = File(outputDir, "MSO_Music-${info.versionCode}.apk")
        val outputTemp = File(outputDir, "MSO_Music-${info.versionCode}.apk.part")
        if (outputTemp.exists() && !outputTemp.delete()) {
            throw IllegalStateException("apk_cache_unavailable")
        }
        var lastError: Exception? = null
        // Two attempts; only retryable errors on the first attempt lead to a retry.
        repeat(2) { attempt ->
            try {
                SessionStore.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IllegalStateException("apk_download_failed")
                    }
                    val body = response.body ?: throw IllegalStateException("apk_download_empty")
                    body.byteStream().use { input ->
                        FileOutputStream(outputTemp).use { stored -> input.copyTo(stored) }
                    }
                    // contentLength is -1 when the length is unknown, which skips the check; if
                    // 1000 bytes are expected but 998 are written, the attempt fails.
                    val expectedBytes = body.contentLength()
                    if (expectedBytes >= 0 && outputTemp.length() != expectedBytes) {
                        throw IllegalStateException("apk_size_mismatch")
                    }
                }
                repository.verifyDownloadedApk(outputTemp, info)
                if (output.exists() && !output.delete()) {
                    throw IllegalStateException("apk_cache_unavailable")
                }
                if (!outputTemp.renameTo(output)) {
                    throw IllegalStateException("apk_cache_unavailable")
                }
                return@withContext output
            } catch (error: Exception) {
                outputTemp.delete()
                lastError = error
                // attempt runs 0 then 1, so a second failure or a non-retryable one is rethrown,
                // with IOExceptions wrapped as apk_download_interrupted.
                if (attempt == 1 || !isRetryableApkDownloadError(error)) {
                    throw if (error is IOException) IllegalStateException("apk_download_interrupted", error) else error
                }
            }
        }
        throw lastError ?: IllegalStateException("apk_download_failed")
    }
}
