/*
 * Composes one grid item that shows the outcome of a track action. When an error string is
 * present, it shows the connection notice with a refresh callback. Otherwise it shows the status
 * text on a tinted rounded surface.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicTrack

internal class SimpleLibraryTrackActionItem(
    private val trackActionError: String?,
    private val onRefresh: () -> Unit,
    private val baseTracks: List<MusicTrack>,
    private val actionStatus: String,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) { trackActionError?.let {
            // Both branches carry the same test tag, so tests find the status whichever branch
            // renders.
            Box(
                modifier = Modifier.testTag("library_track_action_status"),
                contentAlignment = Alignment.TopStart,
            ) {
                FriendlyConnectionNotice(
                    error = it,
                    onRefresh = onRefresh,
                    hasCachedContent = baseTracks.isNotEmpty(),
                )
            }
        } ?: Surface(
            modifier = Modifier.testTag("library_track_action_status"),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.13f),
        ) {
            Text(
                actionStatus,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 9.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        } }
}
