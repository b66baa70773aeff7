/*
 * Renders one selectable row for an internet result, with a checkbox, artwork, a title and
 * subtitle with fallbacks, a status line, and a progress ring while downloading. The caller owns
 * the selection set, which several rows can share. A row is checked when its sourceUrl is in that
 * set. While downloading, the checkbox is disabled and download progress takes the place of the
 * library-match status.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicInternetItem

/**
 * All inputs are fixed when the row is built, so changes show up only when the caller creates the
 * row again with new values.
 */
internal class InternetLinkItemContent(
    private val sourceUrl: String,
    private val selectedUrls: MutableState<Set<String>>,
    private val downloading: Boolean,
    private val item: MusicInternetItem,
    private val progress: OnlineDownloadProgress?,
    private val libraryMatch: InternetLibraryMatch?
) {
/**
 * Must be called from a composable context, because it reads the theme and remembers callbacks.
 */
@Composable
    fun Content() {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The toggle callback is remembered per selectedUrls and sourceUrl, so the same lambda is
        // kept across recompositions until either one changes.
        Checkbox(
            checked = sourceUrl in selectedUrls.value,
            onCheckedChange = remember(selectedUrls, sourceUrl) { selectionToggle(sourceUrl, selectedUrls) },
            enabled = !downloading
        )
        OnlineResultArtwork(item = item, shape = RoundedCornerShape(10.dp), modifier = Modifier.size(46.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Falls back from title to filenameSuggestion to "Pista" when each one is blank.
            Text(
                text = item.title.ifBlank { item.filenameSuggestion.ifBlank { "Pista" } },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall
            )
            // Blank parts are dropped before joining, so an artist "A" with an empty duration
            // shows just "A", and when both are blank it shows "Internet".
            Text(
                text = listOf(item.artist, item.durationLabel).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { "Internet" },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Status line: download progress, or how this item relates to the existing library
            if (downloading) {
                // Only one status line shows, checked in this order: downloading, same node,
                // remote review, possible title match. A null libraryMatch shows nothing when not
                // downloading.
                Text(
                    progress?.message ?: "Descargando…",
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.labelSmall
                )
            } else if (libraryMatch?.isSameNode == true) {
                Text(
                    "Ya está en este nodo · se reutilizará",
                    modifier = Modifier.testTag("online_direct_link_same_node"),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall
                )
            } else if (libraryMatch?.requiresRemoteReview == true) {
                // libraryMatch is known to be non-null here. The label falls back to "otro nodo"
                // when there are no remote tracks or the first one has a blank label.
                val contributor = libraryMatch.remoteTracks.firstOrNull()?.contributorLabel.orEmpty().ifBlank { "otro nodo" }
                Text(
                    "Existe en $contributor · requiere revisión",
                    modifier = Modifier.testTag("online_direct_link_remote_review"),
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.labelSmall
                )
            } else if (libraryMatch?.possibleTracks?.isNotEmpty() == true) {
                Text(
                    "Posible coincidencia por título · no se omitirá automáticamente",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        if (downloading) {
            // The progress lambda is remembered per progress object, so each new progress value
            // gets a fresh lambda.
            CircularProgressIndicator(
                progress = remember<() -> Float>(progress) { { progressFraction(progress) } },
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )

}
}
}

}
