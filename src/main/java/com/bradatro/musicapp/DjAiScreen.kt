package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicAiDiscoveryItem
import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicTrack

// The DJ AI tab: a prompt (typed or a preset) makes a mix shown as a chat with the DJ, then the mix
// with its actions and tracks; auto-download, discovery and tracks picked for the user follow.

private val DJ_AI_PRESETS = listOf("Una cena elegante", "Trasladarme al Tokyo de 1998", "Bajar energía tras la fiesta")

@Composable
internal fun DjAiScreen(
    state: AppUiState,
    suggestedTracks: List<MusicTrack>,
    discovery: List<MusicAiDiscoveryItem>,
    generatedPlaylist: MusicAiGeneratedPlaylist?,
    generatedTracks: List<MusicTrack>,
    onGeneratePlaylist: (String) -> Unit,
    onPlayMix: () -> Unit,
    onRefresh: () -> Unit,
    onAutoDownload: () -> Unit,
    onPlayTrack: (MusicTrack) -> Unit,
    onQueueTrack: (MusicTrack) -> Unit,
    onAppendMix: () -> Unit,
    onSaveMix: (String) -> Unit,
    onReconnect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val promptState = rememberSaveable(init = DjAiPromptInit)
    LaunchedEffect(Unit) { onRefresh() }
    LazyColumn(modifier = modifier.testTag("dj_ai_tab"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (state.offlineMode) item(content = DjAiScreenBanner(onReconnect))
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("DJ IA", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
                IconButton(onClick = onRefresh, enabled = !state.djLoading && !state.offlineMode) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "Actualizar DJ IA")
                }
            }
        }
        item { DjAiPromptField(promptState)(this) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DJ_AI_PRESETS.forEach { preset ->
                    OutlinedButton(onClick = DjAiScreenPresetClick(preset, promptState), modifier = Modifier.weight(1f), content = DjAiScreenPresetLabel(preset))
                }
            }
        }
        item {
            Button(
                onClick = DjAiSubmitAction(onGeneratePlaylist, promptState),
                enabled = !state.djGenerating,
                modifier = Modifier.fillMaxWidth().testTag("dj_ai_generate")
            ) { DjAiButtonLabel(state)(this) }
        }
        if (state.djConversation.isNotEmpty() || state.djGenerating) item { DjAiConversationItem(state)(this) }
        if (generatedPlaylist != null) {
            item { DjAiMixItem(generatedPlaylist, generatedTracks, onPlayMix)(this) }
            item { DjAiMixActions(onAppendMix, state, onSaveMix)(this) }
            @Suppress("UNCHECKED_CAST")
            items(
                count = generatedTracks.size,
                key = DjAiTrackKey(DjAiMixTrackKey as (Any?) -> Any, generatedTracks),
                contentType = DjAiTrackContentType(DjAiNoContentType, generatedTracks)
            ) { index -> DjAiMixTrackItem(generatedTracks, onPlayTrack, onQueueTrack)(this, index) }
        }
        if (!state.djMessage.isNullOrBlank()) item(content = DjAiScreenDjMessageCard(state))
        item(content = DjAiScreenAutoDownloadButton(state, onAutoDownload))
        if (discovery.isNotEmpty()) {
            item { Text("Descubre", style = MaterialTheme.typography.titleMedium) }
            item(content = DjAiScreenDiscoveryCarousel(discovery))
        }
        if (suggestedTracks.isNotEmpty()) {
            item { Text("Para ti", style = MaterialTheme.typography.titleMedium) }
            item(content = DjAiScreenTrackCarousel(suggestedTracks, onPlayTrack))
        }
    }
}
