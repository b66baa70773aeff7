/*
 * Compose row for one track of an owned playlist. It shows the 1-based position, then a
 * single-line title and subtitle. For non-favourite playlists it adds move-up, move-down and
 * remove buttons. Each button gets a new action object built from the row's index, the full
 * ownTracks list and the shared callbacks or state. Reordering goes straight to onReorder. Removal
 * only records a target in removeTarget.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

internal class PlaylistTrackRow(
    private val index: Int,
    private val selectedOwn: MusicPlaylist,
    private val actionLoading: Boolean,
    private val track: MusicTrack,
    private val ownTracks: List<MusicTrack>,
    private val onReorder: (Int, List<MusicTrack>) -> Unit,
    private val removeTarget: MutableState<Pair<MusicPlaylist, MusicTrack>?>
) {
    @Composable
    fun Content() {
        // Fields are copied into locals so the lambdas and action objects below capture this
        // composition's values.
        val index = index
        val selectedOwn = selectedOwn
        val actionLoading = actionLoading
        val track = track
        val ownTracks = ownTracks
        val onReorder = onReorder
        val removeTarget = removeTarget
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the zero-based index plus one: the first track reads "1". The fixed 28.dp
            // width keeps titles lined up whether the number has one digit or two.
            Text(
                text = (index + 1).toString(),
                modifier = Modifier.width(28.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            // weight(1f) lets the text column take the space the number and buttons leave. Long
            // titles and subtitles are then cut with an ellipsis instead of pushing the buttons
            // out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = track.displayTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = track.displaySubtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // In a favourite playlist the row has no reorder or remove controls at all; it only
            // shows the text.
            if (!selectedOwn.isFavorite) {
                // Enabled only when the track is not first and no action is loading. In a 3-track
                // list, row 0 has it disabled, and rows 1 and 2 have it enabled.
                IconButton(
                    onClick = MoveUpAction(onReorder, selectedOwn, ownTracks, index),
                    modifier = Modifier.testTag("playlist_move_up_${track.id}"),
                    enabled = index > 0 && !actionLoading
                ) {
                    Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = "Monter")
                }
                // Enabled only before the last index. In a 3-track list (lastIndex 2), row 2 has
                // it disabled. In a 1-track list, both move buttons are disabled.
                IconButton(
                    onClick = MoveDownAction(onReorder, selectedOwn, ownTracks, index),
                    modifier = Modifier.testTag("playlist_move_down_${track.id}"),
                    enabled = index < ownTracks.lastIndex && !actionLoading
                ) {
                    Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "Descendre")
                }
                // The test tag uses the track id rather than the position, so tests find the same
                // button after a reorder.
                IconButton(
                    onClick = RemoveTrackAction(selectedOwn, track, removeTarget),
                    modifier = Modifier.testTag("playlist_remove_${track.id}"),
                    enabled = !actionLoading
                ) {
                    Icon(imageVector = Icons.Default.Delete, contentDescription = "Retirer")
                }
            }
        }
    }
}
