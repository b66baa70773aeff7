/*
 * Renders the play-results row of the library grid: a weighted button that plays the filtered
 * tracks, with a shuffle toggle beside it. Both controls read the same randomizePlayResults state,
 * so the button icon and label and the toggle's description, test tag and active look all switch
 * together when it changes. The toggle hands the preferences, haptics and state to
 * toggleRandomizePlayResults, while the button's click handler is built from the play callback,
 * the track list and that same state.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack

internal class SimpleLibraryRowItem(
    private val onPlayTracks: (List<MusicTrack>) -> Unit,
    private val filteredTracks: List<MusicTrack>,
    private val randomizePlayResults: MutableState<Boolean>,
    private val libraryUiPrefs: SharedPreferences,
    private val haptics: HapticFeedback
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A new action object is created on every composition, wrapping the play callback, the
            // filtered list and the shared state.
            FilledTonalButton(
                onClick = PlayFilteredTracksAction(onPlayTracks, filteredTracks, randomizePlayResults),
                modifier = Modifier
                    .weight(1f)
                    .testTag("library_play_results")
            ) {
                // Shows the shuffle icon when randomizing is on and the play-circle icon
                // otherwise; contentDescription is null since the text label beside it already
                // names the action.
                Icon(
                    imageVector = if (isRandomizePlayResults(randomizePlayResults)) Icons.Outlined.Shuffle else Icons.Outlined.PlayCircle,
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Both labels use filteredTracks.size, so 12 tracks with shuffle on gives "Mezclar
                // resultados (12)".
                Text(
                    if (isRandomizePlayResults(randomizePlayResults)) {
                        "Mezclar resultados (${filteredTracks.size})"
                    } else {
                        "Reproducir resultados (${filteredTracks.size})"
                    }
                )
            }
            // The icon is always Shuffle; only active, the description and the test tag reflect
            // the current state, so UI tests tell on from off by tag.
            LibraryToolbarIconButton(
                onClick = { toggleRandomizePlayResults(libraryUiPrefs, haptics, randomizePlayResults) },
                icon = Icons.Outlined.Shuffle,
                contentDescription = if (isRandomizePlayResults(randomizePlayResults)) {
                    "Desactivar mezcla aleatoria de resultados"
                } else {
                    "Activar mezcla aleatoria de resultados"
                },
                testTag = if (isRandomizePlayResults(randomizePlayResults)) {
                    "library_shuffle_results_on"
                } else {
                    "library_shuffle_results_off"
                },
                active = isRandomizePlayResults(randomizePlayResults)
            )
        }
    }
}
