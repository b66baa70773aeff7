/*
 * Sets chunked upload limits and the growing wait between chunk retries.
 */
package com.bradatro.musicapp.data

object MusicUploadTransferPolicy {
    const val CHUNK_SIZE_BYTES = 1024 * 1024
    const val CHUNK_RETRY_LIMIT = 10
    const val CHUNK_CALL_TIMEOUT_SECONDS = 120L

    private const val INITIAL_RETRY_DELAY_MS = 1_000L
    private const val MAX_RETRY_DELAY_MS = 15_000L

    fun chunkRetryDelayMillis(attempt: Int): Long {
        // Attempt 1 waits 1000 ms, 2 waits 2000 and 4 waits 8000; from 5 on, 16000 is capped at
        // 15000, and attempts below 1 count as 1.
        val exponent = (attempt.coerceAtLeast(1) - 1).coerceAtMost(4)
        return (INITIAL_RETRY_DELAY_MS * (1L shl exponent)).coerceAtMost(MAX_RETRY_DELAY_MS)
    }
}
