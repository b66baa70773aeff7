/*
 * Builds the online library index from this track list via buildOnlineLibraryIndex.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal suspend fun List<MusicTrack>.simpleLibraryOnlineIndex(): OnlineLibraryIndex =
    buildOnlineLibraryIndex(this)
