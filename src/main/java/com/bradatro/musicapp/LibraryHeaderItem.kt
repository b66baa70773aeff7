/*
 * Renders the library section header, whose subtitle compares filtered against base track counts,
 * so 3 of 10 reads "3 de 10 canciones y videos".
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

@Composable
private fun LazyGridItemScope.LibraryHeaderItem(
    filteredTracks: List<MusicTrack>,
    baseTracks: List<MusicTrack>
) {
    SectionHeader(
        title = "Biblioteca",
        subtitle = "${filteredTracks.size} de ${baseTracks.size} canciones y videos"
    )
}
