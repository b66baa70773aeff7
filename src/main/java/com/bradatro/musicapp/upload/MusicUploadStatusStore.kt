package com.bradatro.musicapp.upload

import android.content.Context
import android.util.AtomicFile
import java.io.File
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
        // No file means no saved status; AtomicFile first restores what an interrupted write left.
        // A malformed or unreadable file also yields null instead of throwing.
        return runCatching {
            MusicUploadStatus.fromJson(JSONObject(String(file.readFully(), Charsets.UTF_8)))
        }.getOrNull()
    }

    @Synchronized
    fun clear() {
        file.delete()
    }
}
