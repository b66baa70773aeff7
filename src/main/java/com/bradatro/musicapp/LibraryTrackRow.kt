/*
 * Draws one library track as a swipeable card and supplies the pieces it is built from.
 * SimpleTrackRow wraps a Card in a swipe-to-dismiss box, sends taps to play or to toggle
 * selection, and passes all display state to LibraryTrackCardContent. That content is built from
 * TrackThumbnail, FavoriteIconButton, LibraryTrackMenu, the two badges and MarqueeTrackText. Cover
 * art loads asynchronously through one ImageLoader, which is built lazily and stored in a
 * file-level variable so every thumbnail reuses it. SimpleTrackRow creates queuePulse once per
 * track id, and the queue action sets it true after the haptic and the caller's queue callback.
 */
package com.bradatro.musicapp

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistAdd
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DownloadDone
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.SessionStore
import androidx.compose.material3.IconButton as M3IconButton

// The Library's track row (list row or cover tile), its menu, badges and cover art.

private var coverLoader: ImageLoader? = null

/** Coil with the app's OkHttp client, so cover requests carry the session cookie. */
private fun coverImageLoader(context: Context): ImageLoader = coverLoader
    ?: ImageLoader.Builder(context.applicationContext).okHttpClient(SessionStore.client).build().also { coverLoader = it }

/**
 * Shows the cover bitmap once it loads and a music-note placeholder until then. If the load fails,
 * the placeholder stays.
 */
@Composable
internal fun TrackThumbnail(track: MusicTrack, modifier: Modifier = Modifier, size: Dp = Dp.Unspecified, shape: Shape = RoundedCornerShape(8.dp)) {
    // The cached loader is built from applicationContext, so it does not keep this composition's
    // context alive. Only the request uses this context.
    val context = LocalContext.current
    val url = track.thumbnailUrl
    // The state starts as null and is keyed on url, so the placeholder shows first and the load
    // restarts whenever the URL changes.
    val image by produceState<ImageBitmap?>(null, url) {
        // A blank URL skips the request entirely and leaves the placeholder in place.
        if (url.isBlank()) return@produceState
        val result = coverImageLoader(context).execute(ImageRequest.Builder(context).data(url).allowHardware(false).build())
        // Any result other than SuccessResult yields null, so an error keeps the placeholder
        // instead of throwing.
        value = (result as? SuccessResult)?.drawable?.toBitmap()?.asImageBitmap()
    }
    // When size is Unspecified the caller's modifier is used alone, which is how the card passes
    // fillMaxSize. Otherwise the size is appended after the caller's modifier.
    val sized = if (size == Dp.Unspecified) modifier else modifier.size(size)
    // Clipping comes before the background, so both the placeholder colour and the image follow
    // the shape's corners.
    Box(sized.clip(shape).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
        // Copies the delegated state into a local, because a delegated property cannot be
        // smart-cast after the null check.
        val bitmap = image
        if (bitmap != null) {
            Image(bitmap, contentDescription = "Portada de ${track.displayTitle}", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Outlined.MusicNote, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The heart of a track row: favourite or not, from the track or an override. */
@Composable
internal fun FavoriteIconButton(
    track: MusicTrack, favoriteOverride: Boolean?, onClick: () -> Unit, modifier: Modifier = Modifier,
    contentSizeDp: Float, iconSizeDp: Float
) {
    // A non-null override wins over track.favorite. The card always passes null, so there the
    // heart follows the track.
    val favorite = favoriteOverride ?: track.favorite
    // The fixed size is applied before the caller's modifier, so a fillMaxSize from the caller
    // fills only contentSizeDp.
    M3IconButton(onClick = onClick, modifier = Modifier.size(contentSizeDp.dp).then(modifier).testTag("track_favorite")) {
        // The icon, the spoken description and the tint all switch together on the same flag. A
        // non-favourite heart is near-white so it stays visible on the dark cover scrim.
        Icon(
            if (favorite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            if (favorite) "Quitar ${track.displayTitle} de favoritas" else "Añadir ${track.displayTitle} a favoritas",
            Modifier.size(iconSizeDp.dp),
            tint = if (favorite) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.9f)
        )
    }
}

@Composable
internal fun MarqueeTrackText(text: String, style: TextStyle, color: Color, modifier: Modifier = Modifier) {
    // Title text longer than its space scrolls sideways on a single line instead of wrapping or
    // ending in an ellipsis.
    Text(text, modifier.basicMarquee(), color = color, style = style, maxLines = 1)
}

@Composable
private fun TrackBadge(icon: androidx.compose.ui.graphics.vector.ImageVector, description: String, modifier: Modifier, sizeDp: Float, iconSizeDp: Float) {
    // A primary-coloured circle of sizeDp with a centred icon of iconSizeDp. The caller's modifier
    // comes first, so alignment and padding apply outside the circle.
    Surface(modifier.size(sizeDp.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
        Box(contentAlignment = Alignment.Center) { Icon(icon, description, Modifier.size(iconSizeDp.dp)) }
    }
}

/**
 * Both badges share TrackBadge and take the same sizes. The card's badgeReservedEnd arithmetic
 * relies on that equal width.
 */
@Composable
internal fun MusicAiReadyBadge(modifier: Modifier = Modifier, sizeDp: Float, iconSizeDp: Float) =
    TrackBadge(Icons.Outlined.AutoAwesome, "Analizada por IA", modifier, sizeDp, iconSizeDp)

@Composable
internal fun MusicQueueBadge(modifier: Modifier = Modifier, sizeDp: Float, iconSizeDp: Float) =
    TrackBadge(Icons.AutoMirrored.Outlined.QueueMusic, "En cola", modifier, sizeDp, iconSizeDp)

/**
 * Runs the same order as the inline queue lambdas in the card: haptic, then the caller's action,
 * then the pulse flag. If onQueue throws, the pulse is not set.
 */
internal fun simpleTrackRowTriggerQueueAction(haptics: HapticFeedback, onQueue: () -> Unit, queuePulse: MutableState<Boolean>) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onQueue()
    queuePulse.value = true
}

/** The "more" menu of a track: queue, playlist, favourite, keep offline / cloud, edit, delete. */
@Composable
internal fun LibraryTrackMenu(
    track: MusicTrack, isQueued: Boolean, isSaved: Boolean, isDownloading: Boolean, onToggleFavorite: () -> Unit,
    onQueue: () -> Unit, onAddToPlaylist: () -> Unit, onDownload: () -> Unit, onEditMetadata: (() -> Unit)?,
    onDeleteTrack: (() -> Unit)?, modifier: Modifier = Modifier, menuSizeDp: Float, iconSizeDp: Float
) {
    // The open state belongs to this menu instance alone. Each item closes the menu before it runs
    // its action.
    val expanded = remember { mutableStateOf(false) }
    Box(modifier) {
        M3IconButton(onClick = { expanded.value = true }, modifier = Modifier.size(menuSizeDp.dp).testTag("track_menu")) {
            Icon(Icons.Outlined.MoreVert, "Opciones de ${track.displayTitle}", Modifier.size(iconSizeDp.dp))
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Builds a composable lambda, and the trailing () on each call below invokes it at
            // once inside the menu's scope.
            fun item(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector, tag: String, action: () -> Unit) = @Composable {
                DropdownMenuItem(
                    text = { Text(label) }, leadingIcon = { Icon(icon, null) }, modifier = Modifier.testTag(tag),
                    onClick = { expanded.value = false; action() }
                )
            }
            // Only the label reflects isQueued. Choosing the item still calls onQueue while the
            // track is queued.
            item(if (isQueued) "En cola" else "Agregar a Siguiente", Icons.AutoMirrored.Outlined.QueueMusic, "track_menu_queue", onQueue)()
            item("Agregar a playlist", Icons.AutoMirrored.Outlined.PlaylistAdd, "track_menu_playlist", onAddToPlaylist)()
            // The label reads track.favorite directly, and the icon is always the outline heart
            // whatever the state.
            item(if (track.favorite) "Quitar de favoritas" else "Añadir a favoritas", Icons.Outlined.FavoriteBorder, "track_menu_favorite", onToggleFavorite)()
            // While a download runs the item is absent, so no second request can start. A saved
            // track still shows it, labelled as downloaded, and the item still calls onDownload.
            if (!isDownloading) {
                item(if (isSaved) "Descargada" else "Descargar", if (isSaved) Icons.Outlined.DownloadDone else Icons.Outlined.FileDownload, "track_menu_download", onDownload)()
            }
            // The card passes null when editing or deleting is not allowed, so these items
            // disappear instead of showing as disabled.
            onEditMetadata?.let { item("Editar metadatos", Icons.Outlined.Edit, "track_menu_edit", it)() }
            onDeleteTrack?.let { item("Eliminar", Icons.Outlined.Delete, "track_menu_delete", it)() }
        }
    }
}

/** One library track: a list row or a cover tile; tap plays, long press selects, a swipe hides. */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun SimpleTrackRow(
    track: MusicTrack, isCurrentTrack: Boolean, isQueued: Boolean, isDownloaded: Boolean, isDownloading: Boolean,
    libraryViewMode: LibraryViewMode, libraryGridSize: LibraryGridSize, coverLabelsVisible: Boolean,
    selectingTracksToHide: Boolean, isSelectedToHide: Boolean, onToggleSelectedToHide: () -> Unit, onLongPressToHide: () -> Unit,
    onPlay: () -> Unit, onQueue: () -> Unit, onDownload: () -> Unit, onAddToPlaylist: () -> Unit, onToggleFavorite: () -> Unit,
    canEdit: Boolean, onEdit: () -> Unit, canDelete: Boolean, isDeleting: Boolean, onDelete: () -> Unit, onHide: (() -> Unit)?
) {
    val haptics = LocalHapticFeedback.current
    // Keyed on track.id, so a row reused for another track starts with the pulse cleared.
    val queuePulse = remember(track.id) { mutableStateOf(false) }
    val listLayout = libraryViewMode == LibraryViewMode.LIST
    // The callback always returns false, so the box never settles in the dismissed state. onHide
    // runs on each confirmed end-to-start swipe, and the row springs back.
    val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
        // The row springs back: hiding removes it from the list, or leaves it when hidden ones show.
        if (value == SwipeToDismissBoxValue.EndToStart) onHide?.invoke()
        false
    })
    // Only an end-to-start swipe is possible, and only when onHide exists and selection mode is
    // off.
    SwipeToDismissBox(
        state = dismissState,
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = onHide != null && !selectingTracksToHide,
        backgroundContent = {
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.errorContainer).padding(16.dp), contentAlignment = Alignment.CenterEnd) {
                Icon(Icons.Outlined.VisibilityOff, "Ocultar de la biblioteca")
            }
        }
    ) {
        // List rows get a fixed height while covers are square. In selection mode a tap toggles
        // the selection instead of playing.
        Card(
            shape = RoundedCornerShape(libraryGridSize.cardCornerRadiusDp.dp),
            modifier = Modifier.fillMaxWidth()
                .then(if (listLayout) Modifier.height(libraryGridSize.listRowHeightDp.dp) else Modifier.aspectRatio(1f))
                .testTag("library_track_row")
                .combinedClickable(
                    onClick = if (selectingTracksToHide) onToggleSelectedToHide else onPlay,
                    onLongClick = SimpleTrackSelectionClick(selectingTracksToHide, onToggleSelectedToHide, haptics, onLongPressToHide)
                )
        ) {
            Box {
                // Arguments are positional and must match the constructor order, with
                // isCurrentTrack filling active. Several adjacent booleans would still compile if
                // swapped, so check the order against the constructor. The trailing () calls its
                // invoke.
                LibraryTrackCardContent(
                    listLayout, libraryGridSize, isQueued, track, selectingTracksToHide, isSelectedToHide, isCurrentTrack,
                    isDownloaded, isDownloading, onToggleFavorite, onAddToPlaylist, onDownload, canEdit, onEdit, canDelete, onDelete,
                    haptics, onQueue, queuePulse, libraryCoverChromeVisible(libraryGridSize, coverLabelsVisible)
                )()
                // Drawn after the card content in the same Box, so the spinner sits on top of it.
                if (isDeleting) CircularProgressIndicator(Modifier.align(Alignment.Center).size(24.dp), strokeWidth = 2.dp)
            }
        }
    }
}
