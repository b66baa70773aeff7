/*
 * Converts the offline index between a JSON document of the form {"entries":[...]} and a map from
 * track id to OfflineEntry, and chooses between two stored copies. Parsing is lenient for each
 * field but all-or-nothing for the document. Absent paths are written as empty strings and read
 * back as null, so encoding and then parsing keeps null paths null.
 */
package com.bradatro.musicapp.data

import org.json.JSONArray
import org.json.JSONObject

internal object OfflineIndexCodec {
    fun parseIndex(json: String?): Map<String, OfflineEntry> {
        if (json.isNullOrBlank()) return emptyMap()
        // Any exception, such as malformed JSON or an array element that is not an object,
        // discards everything parsed so far and returns an empty map.
        return runCatching {
            val root = JSONObject(json)
            val entries = root.optJSONArray("entries") ?: JSONArray()
            // Order follows the array; a repeated id replaces the earlier value but keeps the
            // earlier position.
            val result = LinkedHashMap<String, OfflineEntry>()
            for (index in 0 until entries.length()) {
                val item = entries.getJSONObject(index)
                val id = item.optString("id", "")
                // Items without a usable id are skipped instead of failing the whole parse.
                if (id.isBlank()) continue
                val audioPath = item.optString("audioPath").takeIf { it.isNotBlank() }
                val videoPath = item.optString("videoPath").takeIf { it.isNotBlank() }
                val audioSize = item.optLong("audioSize", 0L)
                val videoSize = item.optLong("videoSize", 0L)
                val updatedAt = item.optLong("updatedAt", 0L)
                result.put(
                    id,
                    OfflineEntry(
                        id = id,
                        audioPath = audioPath,
                        videoPath = videoPath,
                        audioSize = audioSize,
                        videoSize = videoSize,
                        updatedAt = updatedAt,
                    )
                )
            }
            result
        }.getOrElse { emptyMap() }
    }

    fun encodeIndex(entries: Map<String, OfflineEntry>): String {
        val array = JSONArray()
        entries.values.forEach { entry ->
            array.put(
                JSONObject().apply {
                    put("id", entry.id)
                    put("audioPath", entry.audioPath ?: "")
                    put("videoPath", entry.videoPath ?: "")
                    put("audioSize", entry.audioSize)
                    put("videoSize", entry.videoSize)
                    put("updatedAt", entry.updatedAt)
                }
            )
        }
        return JSONObject().apply { put("entries", array) }.toString()
    }

    fun resolveIndex(localJson: String?, sharedJson: String?): Map<String, OfflineEntry> {
        val localEntries = parseIndex(localJson)
        // The local copy wins whenever it yields at least one entry; the shared copy is parsed
        // only when the local one is null, blank, unparsable or has no valid items.
        return localEntries.ifEmpty { parseIndex(sharedJson) }
    }
}
