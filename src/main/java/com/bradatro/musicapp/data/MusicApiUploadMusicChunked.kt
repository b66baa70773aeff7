/*
 * Uploads a stream in chunks under one upload id and resumes from the offset the server reports as
 * stored. A blank or null id gets a fresh UUID. The starting offset is checked with
 * uploadMusicChunkStatus, the stream is skipped to it, and each chunk is sent from one reused
 * buffer. On a retryable failure the server is asked how far it got, and the upload resumes there,
 * finishes, or backs off. onChunkSession reports the id and acknowledged offset after each step,
 * so a caller can keep them for a later resume.
 */
package com.bradatro.musicapp.data

import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MusicApi.uploadMusicChunked(
    filename: String,
    totalSize: Long,
    visibility: String,
    uploadId: String?,
    initialOffset: Long,
    onChunkSession: ((String, Long, Long) -> Unit)?,
    onProgress: ((Long, Long) -> Unit)?,
    stream: InputStream
): Unit = withContext(Dispatchers.IO) {
    require(totalSize > 0) { "upload_size_required" }
    val normalizedVisibility = visibility.trim().lowercase(Locale.ROOT)
    require(normalizedVisibility in setOf("private", "public")) { "invalid_visibility" }
    val activeUploadId = uploadId?.trim().orEmpty().ifBlank { UUID.randomUUID().toString() }
    // Clamped to the file, so an initialOffset of -5 becomes 0 and one past totalSize becomes
    // totalSize.
    var offset = initialOffset.coerceIn(0L, totalSize)
    // The server is asked only when resuming, and if that call fails the local offset is kept.
    if (uploadId != null || offset > 0L) {
        offset = runCatching { uploadMusicChunkStatus(activeUploadId, normalizedVisibility) }
            .getOrElse { offset }
            .coerceIn(0L, totalSize)
    }
    onChunkSession?.invoke(activeUploadId, offset, totalSize)
    // The server already holds everything, so completion is reported without reading the stream.
    if (offset >= totalSize) {
        onProgress?.invoke(totalSize, totalSize)
        return@withContext
    }
    if (offset > 0L) {
        // The stream starts at byte 0 of the file, so bytes the server already holds are skipped.
        skipStreamFully(stream, offset)
        onProgress?.invoke(offset, totalSize)
    }
    val buffer = ByteArray(MusicUploadTransferPolicy.CHUNK_SIZE_BYTES)
    while (offset < totalSize) {
        val size = minOf(buffer.size.toLong(), totalSize - offset).toInt()
        val read = stream.read(buffer, 0, size)
        // A short read makes the chunk cover only the bytes read, and a read of zero or less means
        // the stream ended before totalSize.
        if (read <= 0) throw IOException("upload_stream_short")
        val chunkStart = offset
        val chunkEndExclusive = chunkStart + read
        var acknowledgedOffset = chunkStart
        var retryCount = 0
        while (acknowledgedOffset < chunkEndExclusive) {
            // Resends only what the server lacks: with chunkStart 1000 and acknowledgedOffset
            // 1400, the slice starts 400 bytes into the buffer.
            val slicePosition = (acknowledgedOffset - chunkStart).toInt()
            val sliceLength = read - slicePosition
            try {
                uploadMusicChunkRequest(
                    filename = filename,
                    uploadId = activeUploadId,
                    offset = acknowledgedOffset,
                    totalSize = totalSize,
                    visibility = normalizedVisibility,
                    requestBody = MusicByteArrayRequestBody(buffer, slicePosition, sliceLength) { bytesWritten ->
                        onProgress?.invoke(acknowledgedOffset + bytesWritten, totalSize)
                    },
                )
                acknowledgedOffset += sliceLength
                retryCount = 0
                onProgress?.invoke(acknowledgedOffset, totalSize)
                onChunkSession?.invoke(activeUploadId, acknowledgedOffset, totalSize)
            } catch (error: Throwable) {
                // Errors that are not retryable propagate at once.
                if (!error.isRetryableMusicUploadError()) throw error
                val persistedOffset = runCatching { uploadMusicChunkStatus(activeUploadId, normalizedVisibility) }
                    .getOrElse { acknowledgedOffset }
                // No progress inside this chunk on the server side: finish if complete, otherwise back off and retry.
                if (acknowledgedOffset + 1 > persistedOffset || persistedOffset > chunkEndExclusive) {
                    // The server holds the whole file, so the chunk loop ends.
                    if (persistedOffset >= totalSize) {
                        acknowledgedOffset = chunkEndExclusive
                        onProgress?.invoke(totalSize, totalSize)
                        onChunkSession?.invoke(activeUploadId, totalSize, totalSize)
                        break
                    }
                    retryCount += 1
                    // retryCount is 1 after the first failure, so the original error is rethrown
                    // once the failures pass CHUNK_RETRY_LIMIT.
                    if (retryCount > MusicUploadTransferPolicy.CHUNK_RETRY_LIMIT) throw error
                    delay(MusicUploadTransferPolicy.chunkRetryDelayMillis(retryCount))
                    continue
                }
                // The server stored part of this chunk: resume from its offset.
                acknowledgedOffset = persistedOffset
                onProgress?.invoke(acknowledgedOffset, totalSize)
                onChunkSession?.invoke(activeUploadId, acknowledgedOffset, totalSize)
                // Progress inside the chunk restores the full retry budget.
                retryCount = 0
            }
        }
        offset = chunkEndExclusive
    }
}
