/*
 * Draws one track card of the music library, either as a horizontal list row or as a square cover
 * tile, chosen by listLayout. The constructor captures the track, its status flags, the size
 * preset and the action callbacks, and invoke() must run inside a composition to emit the layout.
 * Every dimension and text size is read from gridSize, so one preset drives both layouts. The
 * shared queuePulse state links the two paths: the queue action in either layout sets it to true,
 * and only the cover layout reads it to tint the tile.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Holds no state of its own besides queuePulse, which the caller owns; the capability flags
 * canEditMetadata and canDeleteTrack decide whether the matching callbacks reach the menu at all.
 */
internal class LibraryTrackCardContent(private val listLayout: Boolean, private val gridSize: LibraryGridSize, private val queued: Boolean, private val track: MusicTrack, private val selectionMode: Boolean, private val selected: Boolean, private val active: Boolean, private val downloaded: Boolean, private val downloading: Boolean, private val onToggleFavorite: () -> Unit, private val onAddToPlaylist: () -> Unit, private val onRequestDownload: () -> Unit, private val canEditMetadata: Boolean, private val onEditMetadata: () -> Unit, private val canDeleteTrack: Boolean, private val onDeleteTrack: () -> Unit, private val haptics: HapticFeedback, private val onQueue: () -> Unit, private val queuePulse: MutableState<Boolean>, private val showCoverChrome: Boolean) {
    /**
     * Rebuilds the whole card from the captured values on each call, so any change in status must
     * come in as a new instance or through queuePulse.
     */
    @Composable
    operator fun invoke() {
        if (listLayout) {
            // Keeps the list action buttons at 32dp or more, whatever the preset asks for; a
            // preset value of 28 gives 32, and 40 stays 40.
            val actionSize = gridSize.actionSizeDp.coerceAtLeast(32f)
            Row(modifier = Modifier.fillMaxSize().padding(gridSize.listContentPaddingDp.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(gridSize.listContentSpacingDp.dp)) {
                Box(modifier = Modifier.size(gridSize.listThumbnailSizeDp.dp)) {
                    // Scales the corner radius to 76% of the card radius, so a 12dp card gives the
                    // thumbnail a radius of about 9.1dp.
                    TrackThumbnail(track = track, modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape((gridSize.cardCornerRadiusDp * 0.76f).dp))
                    if (track.aiReady) {
                        // Presets at or below VERY_COMPACT, as ordered by LibraryGridSize's
                        // comparison, get a tighter 1dp inset instead of 3dp.
                        MusicAiReadyBadge(modifier = Modifier.align(Alignment.BottomEnd).padding(if (gridSize <= LibraryGridSize.VERY_COMPACT) 1.dp else 3.dp), sizeDp = gridSize.badgeSizeDp, iconSizeDp = gridSize.badgeIconSizeDp)
                    }
                }
                // Takes all width left over after the thumbnail and actions, so long titles are
                // cut with an ellipsis instead of pushing the buttons off the row.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy((if (gridSize <= LibraryGridSize.VERY_COMPACT) 1f else 3f).dp)) {
                    Text(text = track.displayTitle, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall.copy(fontSize = gridSize.titleTextSizeSp.sp, lineHeight = (gridSize.titleTextSizeSp + 1.5f).sp), modifier = Modifier.testTag("track_title_marquee"))
                    Text(text = track.displaySubtitle, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall.copy(fontSize = gridSize.subtitleTextSizeSp.sp, lineHeight = (gridSize.subtitleTextSizeSp + 1.5f).sp), modifier = Modifier.testTag("track_artist_marquee"))
                    if (active || queued) {
                        // Shows the active label ahead of the queued label when both are true; the
                        // font is one sp under the subtitle but never below 8, so a subtitle size
                        // of 8.5 gives 8, not 7.5.
                        Text(text = if (active) "Reproduciendo" else "En cola", style = MaterialTheme.typography.labelSmall.copy(fontSize = (gridSize.subtitleTextSizeSp - 1f).coerceAtLeast(8f).sp, lineHeight = gridSize.subtitleTextSizeSp.sp), color = MaterialTheme.colorScheme.primary)
                    }
                }
                // Selected rows show only a check icon in selection mode, unselected rows show
                // nothing there, and the favorite and menu buttons appear only outside selection
                // mode.
                if (selectionMode && selected) {
                    Icon(imageVector = Icons.Outlined.CheckCircle, contentDescription = "Quitar ${track.displayTitle} de la selección", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(actionSize.dp).testTag("track_hide_selection"))
                } else if (!selectionMode) {
                    Row(horizontalArrangement = Arrangement.spacedBy(if (gridSize <= LibraryGridSize.VERY_COMPACT) 0.dp else 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f)) {
                            // Shrinks the favorite icon by one dp with a floor of 13, so an action
                            // icon size of 12 still yields 13.
                            FavoriteIconButton(track = track, favoriteOverride = null, onClick = onToggleFavorite, modifier = Modifier.fillMaxSize(), contentSizeDp = actionSize, iconSizeDp = (gridSize.actionIconSizeDp - 1f).coerceAtLeast(13f))
                        }
                        // The queue wrapper plays haptic feedback, runs the caller's onQueue, then
                        // raises queuePulse; the same sequence is repeated in the cover layout
                        // menu.
                        LibraryTrackMenu(track = track, isQueued = queued, isSaved = downloaded, isDownloading = downloading, onToggleFavorite = onToggleFavorite, onQueue = {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onQueue()
                            queuePulse.value = true
                        }, onAddToPlaylist = onAddToPlaylist, onDownload = onRequestDownload, onEditMetadata = if (canEditMetadata) onEditMetadata else null, onDeleteTrack = if (canDeleteTrack) onDeleteTrack else null, menuSizeDp = actionSize, iconSizeDp = gridSize.actionIconSizeDp)
                    }
                }
            }
        } else {
            // Counts how many bottom-end badges will show, from zero to two, using the same two
            // flags that guard the badge row further down.
            val queuedSlots = listOf(queued, track.aiReady).count { it }
            // End padding keeps the cover text clear of the bottom-end badges
            val badgeReservedEnd = if (queuedSlots > 0) ((gridSize.badgeSizeDp * queuedSlots) + (3f * (queuedSlots - 1)) + 5f).dp else 3.dp
            // Children are drawn in order, so the tint, text gradient, selection overlay and
            // badges each paint over what came before.
            Box(modifier = Modifier.fillMaxSize()) {
                TrackThumbnail(track = track, modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape(gridSize.cardCornerRadiusDp.dp))
                // While queuePulse is true its primary tint wins over the active tint; this class
                // only ever sets it to true.
                if (active || queuePulse.value) {
                    Box(modifier = Modifier.fillMaxSize().background(if (queuePulse.value) MaterialTheme.colorScheme.primary.copy(alpha = 0.22f) else MaterialTheme.colorScheme.secondary.copy(alpha = 0.16f)))
                }
                if (showCoverChrome) {
                    // The gradient runs from transparent at the top to near-black at the bottom so
                    // the white title and subtitle stay readable on any cover.
                    Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(gridSize.coverMetadataHeightDp.dp).background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.92f)))).padding(start = 3.dp, top = 2.dp, end = badgeReservedEnd, bottom = 2.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start) {
                        MarqueeTrackText(text = track.displayTitle, style = MaterialTheme.typography.labelSmall.copy(fontSize = gridSize.titleTextSizeSp.sp, fontWeight = FontWeight.SemiBold, lineHeight = (gridSize.titleTextSizeSp + 1f).sp), color = Color.White, modifier = Modifier.testTag("track_title_marquee"))
                        MarqueeTrackText(text = track.displaySubtitle, style = MaterialTheme.typography.labelSmall.copy(fontSize = gridSize.subtitleTextSizeSp.sp, lineHeight = (gridSize.subtitleTextSizeSp + 1f).sp), color = Color.White.copy(alpha = 0.78f), modifier = Modifier.testTag("track_artist_marquee"))
                    }
                }
                // The selection overlay is drawn after the text strip, so it also dims the
                // metadata, and it hides the favorite and menu buttons whatever showCoverChrome
                // says.
                if (selectionMode) {
                    // Selected tiles get a stronger primary tint, while unselected ones get a
                    // light black scrim.
                    Box(modifier = Modifier.fillMaxSize().background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.26f) else Color.Black.copy(alpha = 0.16f)))
                    if (selected) {
                        Surface(modifier = Modifier.align(Alignment.TopEnd).padding(5.dp).testTag("track_hide_selection"), shape = CircleShape, color = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
                            Icon(imageVector = Icons.Outlined.CheckCircle, contentDescription = "Quitar ${track.displayTitle} de la selección", modifier = Modifier.size(gridSize.actionIconSizeDp.dp).padding(2.dp))
                        }
                    }
                } else if (showCoverChrome) {
                    // Outside selection mode the favorite button sits in the top-left corner and
                    // the menu in the top-right, both only when showCoverChrome is true.
                    Surface(modifier = Modifier.align(Alignment.TopStart).padding(2.dp), shape = CircleShape, color = Color.Black.copy(alpha = 0.58f)) {
                        FavoriteIconButton(track = track, favoriteOverride = null, onClick = onToggleFavorite, contentSizeDp = gridSize.actionSizeDp, iconSizeDp = gridSize.actionIconSizeDp)
                    }
                    LibraryTrackMenu(track = track, isQueued = queued, isSaved = downloaded, isDownloading = downloading, onToggleFavorite = onToggleFavorite, onQueue = {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onQueue()
                        queuePulse.value = true
                    }, onAddToPlaylist = onAddToPlaylist, onDownload = onRequestDownload, onEditMetadata = if (canEditMetadata) onEditMetadata else null, onDeleteTrack = if (canDeleteTrack) onDeleteTrack else null, modifier = Modifier.align(Alignment.TopEnd).padding(2.dp), menuSizeDp = gridSize.actionSizeDp, iconSizeDp = gridSize.actionIconSizeDp)
                }
                // Badges are drawn last and outside the showCoverChrome check, so queue and ready
                // markers stay visible even on bare covers and during selection.
                if (queued || track.aiReady) {
                    Row(modifier = Modifier.align(Alignment.BottomEnd).padding(3.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                        if (queued) {
                            // Queue badge comes first, so when both are shown the ready badge ends
                            // up at the far bottom-right corner.
                            MusicQueueBadge(sizeDp = gridSize.badgeSizeDp, iconSizeDp = gridSize.badgeIconSizeDp)
                        }
                        if (track.aiReady) {
                            MusicAiReadyBadge(sizeDp = gridSize.badgeSizeDp, iconSizeDp = gridSize.badgeIconSizeDp)
                        }
                    }
                }
            }
        }
    }
}
