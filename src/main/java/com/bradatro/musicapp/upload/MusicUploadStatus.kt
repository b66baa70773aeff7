/*
 * Upload progress snapshot that toJson serialises and fromJson rebuilds, with fromJson
 * substituting defaults for missing or invalid fields instead of throwing.
 */
package com.bradatro.musicapp.upload

import org.json.JSONObject

data class MusicUploadStatus(
    val phase: MusicUploadPhase,
    val name: String = "",
    val completedFiles: Int = 0,
    val totalFiles: Int = 0,
    val bytes: Long = 0,
    val total: Long = 0,
    val message: String = "",
    val visibility: MusicUploadVisibility = MusicUploadVisibility.PRIVATE,
    val updatedAt: Long = System.currentTimeMillis(),
) {
    /**
     * Phases other than these three, including any added to the enum later, read as inactive.
     */
    val active: Boolean
        get() = phase == MusicUploadPhase.QUEUED ||
            phase == MusicUploadPhase.UPLOADING ||
            phase == MusicUploadPhase.WAITING_NETWORK

    /**
     * completedFiles is written under file_index and totalFiles under file_count, and fromJson
     * reads the same keys.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("phase", phase.name)
        .put("name", name)
        .put("file_index", completedFiles)
        .put("file_count", totalFiles)
        .put("bytes", bytes)
        .put("total", total)
        .put("message", message)
        .put("visibility", visibility.wireValue)
        .put("updated_at", updatedAt)

    companion object {
        fun fromJson(obj: JSONObject): MusicUploadStatus {
            val rawPhase = obj.optString("phase", MusicUploadPhase.FAILED.name)
            // A missing or unrecognised phase name, such as a renamed constant, falls back to
            // FAILED.
            val phase = runCatching { MusicUploadPhase.valueOf(rawPhase) }
                .getOrDefault(MusicUploadPhase.FAILED)
            return MusicUploadStatus(
                phase = phase,
                name = obj.optString("name", ""),
                completedFiles = obj.optInt("file_index", 0).coerceAtLeast(0),
                totalFiles = obj.optInt("file_count", 0).coerceAtLeast(0),
                bytes = obj.optLong("bytes", 0L).coerceAtLeast(0L),
                total = obj.optLong("total", 0L).coerceAtLeast(0L),
                message = obj.optString("message", ""),
                visibility = MusicUploadVisibility.fromWireValue(obj.optString("visibility", "private")),
                updatedAt = obj.optLong("updated_at", 0L),
            )
        }
    }
}
