/*
 * Resume point of a partly sent upload. toJson writes the keys that MusicUploadResumeStore.load
 * reads back, and updatedAt defaults to creation time.
 */
package com.bradatro.musicapp.upload

import org.json.JSONObject

internal data class MusicUploadResume(
    val uploadId: String,
    val offset: Long,
    val total: Long,
    val updatedAt: Long = System.currentTimeMillis(),
) {
    fun toJson(): JSONObject = JSONObject()
        .put("upload_id", uploadId)
        .put("offset", offset)
        .put("total", total)
        .put("updated_at", updatedAt)
}
