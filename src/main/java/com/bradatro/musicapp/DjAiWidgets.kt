package com.bradatro.musicapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddToQueue
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicAiChatMessage
import com.bradatro.musicapp.data.MusicAiDiscoveryItem
import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicAiPromptInferred
import com.bradatro.musicapp.data.MusicTrack
import kotlin.math.roundToInt

// The DJ AI tab's pieces: chat bubble text, the mix card, mix track rows, the discovery carousel.

@Composable
internal fun DjAiMessageContent(assistant: Boolean, message: MusicAiChatMessage) {
    Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
        Text(if (assistant) "DJ IA" else "Tú", style = MaterialTheme.typography.labelSmall)
        Text(message.content, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun LoadingRow() {
    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        Text("Cargando…", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun DjAiMixItemContent(
    tags: List<String>,
    generatedTracks: List<MusicTrack>,
    generated: MusicAiGeneratedPlaylist,
    onPlayMix: () -> Unit,
    inferred: MusicAiPromptInferred,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Tu mix", style = MaterialTheme.typography.titleMedium)
        val target = if (inferred.targetMinutes > 0) " de ${inferred.targetMinutes}" else ""
        Text("${generatedTracks.size} canciones · ${generated.estimatedMinutes.roundToInt()} min$target", style = MaterialTheme.typography.bodySmall)
        if (generated.status.endsWith("library_fallback")) {
            Text("Completado con tu biblioteca", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Tag pills, wrapped three to a line.
        tags.chunked(3).forEach { line ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                line.forEach { tag ->
                    Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Text(tag, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
                    }
                }
            }
        }
        Button(onClick = onPlayMix, enabled = generatedTracks.isNotEmpty(), modifier = Modifier.fillMaxWidth().testTag("dj_ai_play_mix")) {
            Icon(Icons.Outlined.PlayArrow, contentDescription = null)
            Spacer(Modifier.width(5.dp))
            Text("Reproducir mix")
        }
    }
}

@Composable
internal fun DjMixTrackRow(track: MusicTrack, onPlay: () -> Unit, onQueue: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onPlay).padding(vertical = 4.dp).testTag("dj_mix_track"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(track.displayTitle, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        }
        IconButton(onClick = onQueue) { Icon(Icons.Outlined.AddToQueue, contentDescription = "Añadir a la cola") }
        IconButton(onClick = onPlay) { Icon(Icons.Outlined.PlayArrow, contentDescription = "Reproducir") }
    }
}

@Composable
internal fun DiscoveryCarousel(items: List<MusicAiDiscoveryItem>) {
    LazyRow(modifier = Modifier.fillMaxWidth().testTag("dj_ai_discovery"), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(count = items.size, contentType = DiscoveryCarouselContentTypeAt(DiscoveryCarouselNullKey, items), itemContent = DiscoveryCarouselItemContent(items))
    }
}

@Composable
internal fun DiscoveryCarouselCard(item: MusicAiDiscoveryItem) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(item.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(item.artist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        val rank = if (item.rank > 0) "#${item.rank} " else ""
        Text("$rank${item.region.uppercase()}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun DjAutoDownloadLabel() {
    Icon(Icons.Outlined.CloudDownload, contentDescription = null)
    Spacer(Modifier.width(7.dp))
    Text("Descargar novedades para ti")
}
