/*
 * Upload visibility with its JSON string and a Spanish display label; fromWireValue ignores case
 * and surrounding spaces, and maps null or unknown values to PRIVATE.
 */
package com.bradatro.musicapp.upload

enum class MusicUploadVisibility(val wireValue: String) {
    PRIVATE("private"),
    PUBLIC("public"),
    ;

    val label: String
        get() = if (this == PUBLIC) "Para todos" else "Solo para mí"

    companion object {
        fun fromWireValue(value: String?): MusicUploadVisibility {
            val normalized = value?.trim()?.lowercase()
            return values().firstOrNull { it.wireValue == normalized } ?: PRIVATE
        }
    }
}
