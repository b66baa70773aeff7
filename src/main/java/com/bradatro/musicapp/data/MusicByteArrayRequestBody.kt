/*
 * Streams a slice of a byte array as an octet-stream request body, reporting the cumulative number
 * of bytes written to the sink after each chunk of up to 64 KiB.
 */
package com.bradatro.musicapp.data

import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import okio.BufferedSink

internal class MusicByteArrayRequestBody(
    private val bytes: ByteArray,
    private val offset: Int,
    private val length: Int,
    private val onProgress: (Long) -> Unit
) : RequestBody() {
    override fun contentType(): MediaType = "application/octet-stream".toMediaType()

    override fun contentLength(): Long = length.toLong()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val segmentSize = 64 * 1024
        var sentTotal = 0
        while (sentTotal < length) {
            // The last chunk takes the remainder: a length of 150000 writes 65536, 65536, then
            // 18928 bytes and reports 65536, 131072, then 150000. A zero length writes nothing and
            // never calls onProgress.
            val chunkSize = minOf(segmentSize, length - sentTotal)
            sink.write(bytes, offset + sentTotal, chunkSize)
            sentTotal += chunkSize
            onProgress(sentTotal.toLong())
        }
    }
}
