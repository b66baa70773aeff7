/*
 * Composable item for an indexed lazy list that renders the track at the given position as a
 * DjMixTrackRow.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.bradatro.musicapp.data.MusicTrack

import kotlin.jvm.functions.Function4

internal class DjAiMixTrackItem(
    private val items: List<MusicTrack>,
    private val onPlayTrack: (MusicTrack) -> Unit,
    private val onQueueTrack: (MusicTrack) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, and each row's callbacks capture this track so that play
        // and queue act on it.
        val track = items[index]
        DjMixTrackRow(
            track = track,
            onPlay = { onPlayTrack(track) },
            onQueue = { onQueueTrack(track) }
        )
    }

}
