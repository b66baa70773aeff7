/*
 * Collects source identities of library tracks located on the same node, then checks online
 * results against that set. EmptyOnlineLibraryIndex holds no identities, so every lookup against
 * it returns false.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicTrack

internal data class OnlineLibraryIndex(
    val sameNodeSourceIdentities: Set<String>
)

internal val EmptyOnlineLibraryIndex = OnlineLibraryIndex(emptySet())

internal fun shouldBuildOnlineLibraryIndex(
    query: String,
    searchOnlineEnabled: Boolean,
    onlineResultCount: Int,
    actionDialogVisible: Boolean
): Boolean {
    /**
     * Requires a non-blank query and online search on, plus either some results or an open action
     * dialog.
     */
    return query.isNotBlank() && searchOnlineEnabled && (onlineResultCount > 0 || actionDialogVisible)
}

internal fun buildOnlineLibraryIndex(tracks: List<MusicTrack>): OnlineLibraryIndex {
    return OnlineLibraryIndex(
        tracks.asSequence()
            .filter { internetTrackLocation(it) == InternetTrackLocation.SAME_NODE }
            .map(::internetSourceIdentity)
            .filter { it.isNotBlank() }
            .toCollection(linkedSetOf())
    )
}

/**
 * Blank identities never match, just as blank ones are dropped when building the index.
 */
internal fun isOnlineItemInLibrary(item: MusicInternetItem, index: OnlineLibraryIndex): Boolean {
    val sourceId = internetSourceIdentity(item)
    return sourceId.isNotBlank() && index.sameNodeSourceIdentities.contains(sourceId)
}
