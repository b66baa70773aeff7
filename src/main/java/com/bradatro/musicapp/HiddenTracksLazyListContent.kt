/*
 * Renders the hidden-track list as lazy list items, one row per track with a thumbnail, two
 * single-line texts, and either a selection checkbox or a restore button. An instance is passed as
 * a lazy list's content lambda, and invoking it registers every row at once. Each row reads
 * selection mode from the shared MutableState when it composes, so flipping that state switches
 * rows between checkbox and restore button. Clicks, long presses and checkbox changes go to small
 * action objects built around the shared HiddenLibraryTrackIds, which RestoreSelectedAction reads
 * and ClearSelectionAction empties.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

/**
 * The opt-in covers combinedClickable, which the foundation library marks as experimental.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
internal class HiddenTracksLazyListContent(
    private val tracks: List<MusicTrack>,
    private val selectedIds: Set<String>,
    private val selectionMode: MutableState<Boolean>,
    private val selectedIdState: HiddenLibraryTrackIds,
    private val haptics: HapticFeedback,
    private val onRestore: (MusicTrack) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Items are addressed by index. The key lambda must give each track a distinct key, since
        // a lazy list throws on duplicate keys. The content-type lambda lets rows of the same type
        // reuse compositions.
        lazyColumn.items(
            tracks.size,
            HiddenTrackKeys(HiddenTrackKey, tracks),
            HiddenTrackContentTypes(HiddenTrackContentType, tracks)
        ) { index ->
            val track = tracks[index]
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // In selection mode each row gets a checkbox instead of its own restore button
                if (isSelectionMode(selectionMode)) {
                    // The checked value comes from the selectedIds set given to this object, not
                    // from selectedIdState, even though changes are handed to selectedIdState.
                    Checkbox(
                        checked = selectedIds.contains(track.id),
                        onCheckedChange = HiddenLibraryTrackToggle(selectedIdState, track),
                        modifier = Modifier
                            .semantics(properties = HiddenTrackSemantics(track))
                            .testTag("hidden_track_restore_select_${track.id.hashCode()}"),
                    )
                }
                // weight(1f) gives the clickable area all the width left after the checkbox or
                // restore button, so taps on the thumbnail or text reach the click handlers.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .combinedClickable(
                            onLongClick = TrackLongPressSelectAction(haptics, selectedIdState, track, selectionMode),
                            onClick = TrackSelectionToggleAction(selectedIdState, track, selectionMode),
                        )
                        .testTag("hidden_track_row_${track.id.hashCode()}"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    TrackThumbnail(track = track, size = 36.dp, shape = RoundedCornerShape(10.dp))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(text = track.displayTitle, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(text = track.displaySubtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                // This is the opposite condition to the checkbox above, so a row never shows both
                // a checkbox and a restore button.
                if (!isSelectionMode(selectionMode)) {
                    TextButton(onClick = RestoreTrackAction(onRestore, track), content = { Text("Restaurar") })
                }
            }
        }
    }

}
