/*
 * Wraps the library's contributor section in a rounded, slightly translucent card. All thirteen
 * parameters go unchanged to LibraryScreenContributorsContent. The same MutableState objects are
 * passed on, so any writes to scope, contributor, folder or playlist selection reach the caller's
 * state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicTrack

@Composable
internal fun LazyItemScope.LibraryScreenContributorsItem(
    contributorOptions: List<ContributorOption>,
    currentFolderTotal: Int,
    currentFolderDownloaded: Int,
    state: AppUiState,
    subfolders: List<String>,
    selectedScope: MutableState<String>,
    selectedContributor: MutableState<String>,
    currentFolder: MutableState<String>,
    selectedPlaylistId: MutableState<Int?>,
    scopes: List<String>,
    currentFolderNorm: String,
    contributorAllTracks: List<MusicTrack>,
    downloadedIds: Set<String>
) {
    // Alpha 0.92 lets the background show faintly through the card. The 22dp corners and 2dp tonal
    // elevation match the playlist card.
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
        tonalElevation = 2.dp
    ) {
        // Arguments are passed by position. Reordering one signature without the other could still
        // compile, because the three MutableState<String> parameters share a type.
        LibraryScreenContributorsContent(contributorOptions, currentFolderTotal, currentFolderDownloaded, state, subfolders, selectedScope, selectedContributor, currentFolder, selectedPlaylistId, scopes, currentFolderNorm, contributorAllTracks, downloadedIds)
    }
}
