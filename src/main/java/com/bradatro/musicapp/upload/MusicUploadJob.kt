/*
 * Describes a batch upload of files to a remote directory and converts it to and from org.json
 * objects. toJson writes snake_case keys and nests each entry as its own object, and fromJson
 * reads the same keys back. Missing fields get defaults, and entries that fail validation are
 * dropped, so a round trip can shrink the entry list. Visibility crosses the boundary as its wire
 * value both ways.
 */
package com.bradatro.musicapp.upload

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The id and createdAt defaults are evaluated on each construction, so every new job gets a fresh
 * random id and the current time unless given.
 */
data class MusicUploadJob(
    val id: String = UUID.randomUUID().toString(),
    val baseUrl: String,
    val username: String,
    val remoteDir: String,
    val visibility: MusicUploadVisibility = MusicUploadVisibility.PRIVATE,
    val createdAt: Long = System.currentTimeMillis(),
    val entries: List<MusicUploadJobEntry>,
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("base_url", baseUrl)
            put("username", username)
            put("remote_dir", remoteDir)
            put("visibility", visibility.wireValue)
            put("created_at", createdAt)
            put(
                "entries",
                JSONArray().apply {
                    entries.forEach { entry ->
                        put(
                            JSONObject().apply {
                                put("uri", entry.uri)
                                put("local_name", entry.localName)
                                put("remote_name", entry.remoteName)
                                put("size", entry.size)
                            },
                        )
                    }
                },
            )
        }
    }

    companion object {
        fun fromJson(obj: JSONObject): MusicUploadJob {
            val entriesArray = obj.optJSONArray("entries") ?: JSONArray()
            val entries = mutableListOf<MusicUploadJobEntry>()
            for (i in 0 until entriesArray.length()) {
                val item = entriesArray.optJSONObject(i) ?: continue
                val localName = item.optString("local_name", "").trim()
                // A missing remote_name falls back to the already trimmed local name, so " a.mp3 "
                // with no remote name yields "a.mp3" for both.
                val remoteName = item.optString("remote_name", localName).trim()
                val uri = item.optString("uri", "").trim()
                val size = item.optLong("size", 0L).coerceAtLeast(0L)
                // Sizes below zero were clamped to 0 above, so a size of -5 becomes 0 and the
                // entry is skipped here, just like a blank field.
                if (uri.isBlank() || localName.isBlank() || remoteName.isBlank() || size <= 0L) continue
                entries += MusicUploadJobEntry(uri = uri, localName = localName, remoteName = remoteName, size = size)
            }
            return MusicUploadJob(
                id = obj.optString("id", UUID.randomUUID().toString()),
                baseUrl = obj.optString("base_url", ""),
                username = obj.optString("username", ""),
                remoteDir = obj.optString("remote_dir", ""),
                visibility = MusicUploadVisibility.fromWireValue(obj.optString("visibility", "private")),
                createdAt = obj.optLong("created_at", 0L),
                entries = entries,
            )
        }
    }
}
