package com.bradatro.musicapp.data

internal fun migrateOfflineEntryId(
    entries: Map<String, OfflineEntry>,
    previousId: String,
    newId: String
): Map<String, OfflineEntry> {
    // Returns the same map unchanged when there is nothing to migrate.
    if (previousId.isBlank() || newId.isBlank() || previousId == newId) return entries
    val oldEntry = entries[previousId] ?: return entries
    val next = LinkedHashMap(entries)
    next.remove(previousId)
    val existing = next[newId]
    // An entry already under newId keeps its own paths and sizes. The old entry only fills missing
    // ones, and the later updatedAt wins.
    next[newId] = if (existing == null) {
        oldEntry.copy(id = newId)
    } else {
        existing.copy(
            id = newId,
            audioPath = existing.audioPath ?: oldEntry.audioPath,
            videoPath = existing.videoPath ?: oldEntry.videoPath,
            audioSize = if (existing.audioPath != null) existing.audioSize else oldEntry.audioSize,
            videoSize = if (existing.videoPath != null) existing.videoSize else oldEntry.videoSize,
            updatedAt = maxOf(existing.updatedAt, oldEntry.updatedAt)
        )
    }
    return next
}
