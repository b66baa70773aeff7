/*
 * Draws the heading above the local results in the library grid: a full-width, primary-coloured,
 * title-small label whose count comes from the track list given at construction.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack

internal class SimpleLibraryHeaderItem(
    private val filteredTracks: List<MusicTrack>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The count is read from filteredTracks.size on each composition, so an empty list shows
        // 0, and the testTag gives UI tests a stable handle.
        Text(
            text = "En tu biblioteca · ${filteredTracks.size}",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 2.dp)
                .testTag("library_local_results_header"),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary
        )
    }
}
