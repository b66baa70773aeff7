/*
 * Stacks an optional mini player above a Material navigation bar, both kept clear of the system
 * navigation inset. The mini player exists only while playerState has a mediaId; its text prefers
 * currentTrack and falls back to the player's title and subtitle, and its buttons forward straight
 * to the given callbacks. Its seek bar shows only when the dock is more than half expanded and a
 * duration is known. The bar builds one item per BottomTab entry from the private label and icon
 * extensions, takes selection from selectedTab alone and reports taps through onSelectTab.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material.icons.outlined.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.player.PlayerUiState

/**
 * Spanish tab labels; the when is exhaustive, so a new BottomTab entry fails to compile until it
 * gets a label here.
 */
private val BottomTab.label: String
    get() = when (this) {
        BottomTab.Home -> "Inicio"
        BottomTab.DjAi -> "DJ IA"
        BottomTab.Library -> "Biblioteca"
        BottomTab.Playlists -> "Listas"
        BottomTab.Queue -> "Cola"
        BottomTab.Folders -> "Carpetas"
        BottomTab.Settings -> "Ajustes"
    }

/**
 * Same rule for icons; the auto-mirrored queue icon flips in right-to-left layouts.
 */
private val BottomTab.icon: ImageVector
    get() = when (this) {
        BottomTab.Home -> Icons.Outlined.Home
        BottomTab.DjAi -> Icons.Outlined.AutoAwesome
        BottomTab.Library -> Icons.Outlined.LibraryMusic
        BottomTab.Playlists -> Icons.Outlined.PlaylistPlay
        BottomTab.Queue -> Icons.AutoMirrored.Outlined.QueueMusic
        BottomTab.Folders -> Icons.Outlined.Folder
        BottomTab.Settings -> Icons.Outlined.Settings
    }

/**
 * The mini player over the bottom tabs. A tap on the track opens Now Playing; collapseProgress
 * (1 = full, 0 = compact) hides the seek bar while the library scrolls.
 */
@Composable
fun PlayerNavigationDock(
    playerState: PlayerUiState,
    currentTrack: MusicTrack?,
    selectedTab: BottomTab,
    onTogglePlay: () -> Unit,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onSeek: (Long) -> Unit,
    onShowNowPlaying: () -> Unit,
    collapseProgress: Float,
    onSelectTab: (BottomTab) -> Unit
) {
    // Inset padding on the outer column lifts both the mini player and the tab bar above the
    // system navigation bar.
    Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
        // With no mediaId the mini player is left out and only the tabs show.
        if (playerState.mediaId != null) {
            // The whole card opens Now Playing on tap, while the three buttons inside take their
            // own taps.
            Surface(
                onClick = onShowNowPlaying,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp).testTag("mini_player"),
                shape = RoundedCornerShape(16.dp),
                tonalElevation = 4.dp
            ) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // Title and artist prefer currentTrack and fall back to the player's
                            // title and subtitle, each cut to one line with an ellipsis.
                            Text(
                                currentTrack?.displayTitle ?: playerState.title, maxLines = 1,
                                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall
                            )
                            Text(
                                currentTrack?.artist ?: playerState.subtitle, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        IconButton(onClick = onPrev) { Icon(Icons.Outlined.SkipPrevious, "Anterior") }
                        // Icon and description both follow isPlaying, so the button names the
                        // action it will perform.
                        IconButton(onClick = onTogglePlay) {
                            Icon(
                                if (playerState.isPlaying) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                                if (playerState.isPlaying) "Pausar" else "Reproducir"
                            )
                        }
                        IconButton(onClick = onNext) { Icon(Icons.Outlined.SkipNext, "Siguiente") }
                    }
                    // Shown only when collapseProgress is strictly above 0.5 (0.6 shows, 0.5
                    // hides) and duration is positive, which also keeps the division below from
                    // dividing by zero.
                    if (collapseProgress > 0.5f && playerState.durationMs > 0) {
                        // No local drag state: every change seeks at once, e.g. 0.25 of 200_000 ms
                        // seeks to 50_000 ms, and the thumb then follows the reported position.
                        Slider(
                            value = (playerState.positionMs.toFloat() / playerState.durationMs).coerceIn(0f, 1f),
                            onValueChange = { onSeek((it * playerState.durationMs).toLong()) },
                            modifier = Modifier.fillMaxWidth().testTag("mini_player_seek")
                        )
                    }
                }
            }
        }
        // One item per BottomTab entry in declaration order, each carrying a test tag built from
        // the entry name; selection is exactly what selectedTab says.
        NavigationBar {
            BottomTab.entries.forEach { tab ->
                NavigationBarItem(
                    selected = tab == selectedTab,
                    onClick = { onSelectTab(tab) },
                    icon = { Icon(tab.icon, null) },
                    label = { Text(tab.label, maxLines = 1) },
                    modifier = Modifier.testTag("tab_${tab.name}")
                )
            }
        }
    }
}
