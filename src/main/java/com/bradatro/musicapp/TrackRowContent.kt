/*
 * Draws one track row in Jetpack Compose: an optional thumbnail, the title and subtitle, a
 * duration pill, and then one of two action sets picked by showInlineActions. The constructor
 * holds every setting, callback and piece of state, and invoke() draws them, so a caller builds an
 * instance and calls it from inside a composition. Two MutableState objects come from the caller
 * and are shared with it. The expand and collapse buttons write actionsExpanded, and a quick-queue
 * tap sets queuePulse to true. Inline buttons run collapseActions before their own callback, while
 * the compact quick icons call their callbacks directly.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.DownloadDone
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.OfflineEntry

/**
 * Holds one row's inputs. A nullable callback decides whether its button is drawn at all, so
 * passing null hides that action rather than showing it disabled.
 */
internal class TrackRowContent(
    private val rowPaddingHorizontal: Dp,
    private val rowPaddingVertical: Dp,
    private val showThumbnail: Boolean,
    private val track: MusicTrack,
    private val thumbSize: Dp,
    private val thumbShape: RoundedCornerShape,
    private val showInlineActions: Boolean,
    private val titleLines: Int,
    private val titleStyle: TextStyle,
    private val subtitleAlpha: Float,
    private val subtitleStyle: TextStyle,
    private val onAddToPlaylist: (() -> Unit)?,
    private val collapseActions: () -> Unit,
    private val onSaveToCloud: (() -> Unit)?,
    private val onToggleFavorite: (() -> Unit)?,
    private val downloading: Boolean,
    private val offlineEntry: OfflineEntry?,
    private val actionsExpanded: MutableState<Boolean>,
    private val onDeleteOffline: (String) -> Unit,
    private val onRequestDownload: (MusicTrack) -> Unit,
    private val haptics: HapticFeedback,
    private val onQueue: () -> Unit,
    private val queuePulse: MutableState<Boolean>,
    private val queued: Boolean
) {
    /**
     * As an operator, invoke lets an instance be called like a function, for example content(),
     * from a composable scope. It never reads actionsExpanded; only showInlineActions chooses
     * which action set is drawn.
     */
    @Composable
    operator fun invoke() {
        // SpaceBetween places the thumbnail and text on the left and the compact icons on the
        // right. The weighted column between them takes up whatever width is left over.
        Row(
            modifier = Modifier.padding(rowPaddingHorizontal, rowPaddingVertical),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 12.dp gap is part of this branch, so a row without a thumbnail starts its text
            // right at the padding.
            if (showThumbnail) {
                TrackThumbnail(track, size = thumbSize, shape = thumbShape)
                Spacer(modifier = Modifier.width(12.dp))
            }
            // weight(1f) gives the column only the width left after the thumbnail and the quick
            // icons, so a long title is cut off with an ellipsis and the icons stay on screen.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = track.displayTitle,
                    maxLines = titleLines,
                    overflow = TextOverflow.Ellipsis,
                    style = titleStyle
                )
                // The subtitle uses the theme's onSurface color with its alpha replaced. For
                // example, a subtitleAlpha of 0.7 draws it at 70% opacity, and the text is always
                // cut to one line.
                Text(
                    text = track.displaySubtitle,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = subtitleAlpha),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = subtitleStyle
                )
                // isNotBlank skips labels that are empty or only whitespace, and the 6.dp spacer
                // sits inside this check, so a track without a duration leaves no empty gap.
                if (track.durationLabel.isNotBlank()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    InternetMetaPill(text = track.durationLabel)
                }
                // This branch and the one at the end of the row use opposite conditions, so a row
                // shows either the inline bar or the compact icons, never both.
                if (showInlineActions) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // Remembering the scroll state keeps the bar's scroll position across
                    // recompositions. horizontalScroll lets the buttons run wider than a narrow
                    // row instead of being squeezed.
                    val actionsScroll = rememberScrollState()
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(actionsScroll),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each inline button calls collapseActions first and then its own
                        // callback, so the bar is asked to close before the action runs.
                        if (onAddToPlaylist != null) {
                            IconButton(onClick = {
                                collapseActions()
                                onAddToPlaylist()
                            }, modifier = Modifier.testTag("track_add_playlist")) {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.PlaylistAdd,
                                    contentDescription = "Agregar a playlist"
                                )
                            }
                        }
                        if (onSaveToCloud != null) {
                            IconButton(onClick = {
                                collapseActions()
                                onSaveToCloud()
                            }, modifier = Modifier.testTag("track_save_cloud")) {
                                Icon(
                                    imageVector = Icons.Filled.CloudUpload,
                                    contentDescription = "Guardar en la nube"
                                )
                            }
                        }
                        // If favorite toggling is not offered but the track is already a favorite,
                        // a heart icon that cannot be tapped still shows that status. Its null
                        // contentDescription keeps it out of accessibility labels.
                        if (onToggleFavorite != null) {
                            IconButton(onClick = {
                                collapseActions()
                                onToggleFavorite()
                            }, modifier = Modifier.testTag("track_favorite_toggle")) {
                                Icon(
                                    imageVector = if (track.favorite) {
                                        Icons.Filled.Favorite
                                    } else {
                                        Icons.Outlined.FavoriteBorder
                                    },
                                    contentDescription = "Favorito",
                                    tint = if (track.favorite) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        LocalContentColor.current
                                    }
                                )
                            }
                        } else if (track.favorite) {
                            Icon(
                                imageVector = Icons.Outlined.Favorite,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                        // The download area has three states, and downloading is checked first.
                        // After that, the track counts as downloaded if either path is non-null;
                        // for example, an entry with only a videoPath still shows the done mark
                        // and the delete button. Otherwise, including when offlineEntry is null,
                        // the download button is shown.
                        if (downloading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp).testTag("track_downloading"),
                                strokeWidth = 2.dp
                            )
                        } else if (offlineEntry?.audioPath != null || offlineEntry?.videoPath != null) {
                            Icon(
                                imageVector = Icons.Outlined.DownloadDone,
                                contentDescription = "Descargado",
                                tint = MaterialTheme.colorScheme.primary
                            )
                            // Deleting passes only track.id, while requesting a download passes
                            // the whole MusicTrack.
                            IconButton(onClick = {
                                collapseActions()
                                onDeleteOffline(track.id)
                            }, modifier = Modifier.testTag("track_delete_offline")) {
                                Icon(
                                    imageVector = Icons.Filled.DeleteOutline,
                                    contentDescription = "Eliminar descarga local"
                                )
                            }
                        } else {
                            IconButton(onClick = {
                                collapseActions()
                                onRequestDownload(track)
                            }, modifier = Modifier.testTag("track_download")) {
                                Icon(
                                    imageVector = Icons.Outlined.FileDownload,
                                    contentDescription = "Descargar"
                                )
                            }
                        }
                        // This button sets actionsExpanded to false directly and does not call
                        // collapseActions.
                        IconButton(onClick = { actionsExpanded.value = false }, modifier = Modifier.testTag("track_actions_collapse")) {
                            Icon(
                                imageVector = Icons.Filled.KeyboardArrowUp,
                                contentDescription = "Ocultar acciones"
                            )
                        }
                    }
                }
            }
            // The compact set is shown when inline actions are off. Its buttons are fixed at
            // 30.dp, except the expand button, which keeps IconButton's default size.
            if (!showInlineActions) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The order of steps is haptic feedback, then onQueue, then setting queuePulse
                    // to true. Nothing in this class sets queuePulse back to false.
                    IconButton(onClick = {
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        onQueue()
                        queuePulse.value = true
                    }, modifier = Modifier.size(30.dp).testTag("track_quick_queue")) {
                        // The icon and tint follow the queued flag that was passed in, so a tap
                        // changes them only after the caller supplies a new value for queued.
                        Icon(
                            imageVector = if (queued) {
                                Icons.AutoMirrored.Filled.PlaylistPlay
                            } else {
                                Icons.AutoMirrored.Filled.QueueMusic
                            },
                            contentDescription = "Agregar a Siguiente",
                            tint = if (queued) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                LocalContentColor.current
                            }
                        )
                    }
                    if (onAddToPlaylist != null) {
                        // The compact buttons take the callback itself as onClick, so unlike the
                        // inline bar they do not call collapseActions.
                        IconButton(onClick = onAddToPlaylist, modifier = Modifier.size(30.dp).testTag("track_quick_playlist")) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.PlaylistAdd,
                                contentDescription = "Agregar a playlist"
                            )
                        }
                    }
                    // Unlike the inline bar, the compact set shows no heart at all when
                    // onToggleFavorite is null, even for a favorite track.
                    if (onToggleFavorite != null) {
                        IconButton(onClick = onToggleFavorite, modifier = Modifier.size(30.dp).testTag("track_quick_favorite")) {
                            Icon(
                                imageVector = if (track.favorite) {
                                    Icons.Filled.Favorite
                                } else {
                                    Icons.Outlined.FavoriteBorder
                                },
                                contentDescription = "Favorito",
                                tint = if (track.favorite) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    LocalContentColor.current
                                }
                            )
                        }
                    }
                    // This button only writes true to the shared state. The caller has to turn
                    // that into showInlineActions for the inline bar to appear.
                    IconButton(onClick = { actionsExpanded.value = true }, modifier = Modifier.testTag("track_actions_expand")) {
                        Icon(
                            imageVector = Icons.Filled.MoreVert,
                            contentDescription = "Mostrar acciones"
                        )
                    }
                }
            }
        }
    }
}
