/*
 * Draws the playlist manager's header row inside a lazy list: an optional back button, a title and
 * subtitle based on the selected own or public playlist, and a refresh button. Selection lives in
 * the two shared mutable ids, so the back button leaves the detail view by clearing both. Refresh
 * calls both reload callbacks and is disabled while any load or action is running.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.PublicMusicPlaylist

/** Cabecera del gestor de playlists (título + subtítulo según selección). */
class PlaylistManagerHeaderItem(
    private val showingDetail: Boolean,
    private val selectedOwnId: MutableState<Int?>,
    private val selectedPublicId: MutableState<String?>,
    private val loadingOwn: Boolean,
    private val loadingPublic: Boolean,
    private val actionLoading: Boolean,
    private val onRefreshOwn: () -> Unit,
    private val onRefreshPublic: () -> Unit,
    private val selectedOwn: MusicPlaylist?,
    private val selectedPublic: PublicMusicPlaylist?,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button appears only when showingDetail is true, and it clears both ids so
            // that neither selection survives the return.
            if (showingDetail) {
                IconButton(
                    modifier = Modifier.testTag("playlist_manager_back"),
                    onClick = {
                        selectedOwnId.value = null
                        selectedPublicId.value = null
                    },
                ) { Text("←", style = MaterialTheme.typography.titleLarge) }
            }
            // Weight 1f gives the text column all the space left between the two buttons.
            Column(Modifier.weight(1f)) {
                // The own playlist's name wins over the public one, and with neither selected the
                // title falls back to the generic label.
                Text(
                    text = selectedOwn?.name ?: selectedPublic?.name ?: "Playlists",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = when {
                        // This follows the same order as the title, so if both playlists are
                        // non-null the subtitle describes the own playlist.
                        selectedOwn != null -> "Administra canciones y privacidad"
                        selectedPublic != null -> "Playlist pública · solo lectura"
                        else -> "Tu música, a tu manera"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Own playlists are refreshed before public ones, and the enabled flag blocks the
            // button until both loads and any pending action finish.
            IconButton(
                onClick = {
                    onRefreshOwn()
                    onRefreshPublic()
                },
                enabled = !loadingOwn && !loadingPublic && !actionLoading,
                modifier = Modifier.testTag("playlist_manager_refresh"),
            ) { Text("⟳", style = MaterialTheme.typography.titleLarge) }
        }
    }
}
