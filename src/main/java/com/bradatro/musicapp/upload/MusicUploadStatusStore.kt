package com.bradatro.musicapp.upload

import android.content.Context
import android.util.AtomicFile
import java.io.File
import kotlin.io.readText
import kotlin.text.Charsets
import org.json.JSONObject

class MusicUploadStatusStore(context: Context) {
    private val file = AtomicFile(File(context.filesDir, "music_upload_status.json"))

    @Synchronized
    fun save(status: MusicUploadStatus) {
        file.writeJson(status.toJson())
    }

    @Synchronized
    fun load(): MusicUploadStatus? {
        // No file means no saved status.
        if (!file.baseFile.isFile) return null
        // A malformed or unreadable file also yields null instead of throwing.
        return runCatching {
            MusicUploadStatus.fromJson(JSONObject(file.baseFile.readText(Charsets.UTF_8)))
        }.getOrNull()
    }

    @Synchronized
    fun clear() {
        file.delete()
    }
}
