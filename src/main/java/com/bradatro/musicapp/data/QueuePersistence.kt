/*
 * Turns a list of track IDs into one string of length-prefixed entries and parses it back, so IDs
 * may contain colons or digits.
 */
package com.bradatro.musicapp.data

fun encodeQueueTrackIds(trackIds: List<String>): String {
    // Duplicates are dropped first, so ["ab","c:d"] becomes "2:ab3:c:d".
    return trackIds.distinct().joinToString(separator = "") { trackId ->
        "${trackId.length}:$trackId"
    }
}

fun decodeQueueTrackIds(encoded: String): List<String> {
    if (encoded.isBlank()) return emptyList()
    val queueTrackIds = mutableListOf<String>()
    var index = 0

    while (index < encoded.length) {
        val separatorIndex = encoded.indexOf(':', startIndex = index)
        // Catches both a missing colon (-1) and an empty length prefix; any malformed entry
        // discards the whole queue.
        if (separatorIndex <= index) return emptyList()

        val length = encoded.substring(index, separatorIndex).toIntOrNull()?.takeIf { it >= 0 } ?: return emptyList()
        val trackIdStart = separatorIndex + 1
        val trackIdEnd = trackIdStart + length
        if (trackIdEnd > encoded.length) return emptyList()

        val trackId = encoded.substring(trackIdStart, trackIdEnd)
        // Blank IDs are skipped, and a repeated ID keeps only its first position.
        if (trackId.isNotBlank() && trackId !in queueTrackIds) {
            queueTrackIds.add(trackId)
        }
        index = trackIdEnd
    }

    return queueTrackIds
}
