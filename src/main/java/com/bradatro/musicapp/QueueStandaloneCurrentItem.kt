/*
 * Draws the current track as its own lazy list row. The item scope is ignored and only the track
 * captured at construction is shown.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.data.MusicTrack

internal class QueueStandaloneCurrentItem(
    private val standaloneCurrentTrack: MusicTrack
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        QueueCurrentRow(track = standaloneCurrentTrack)
    }
}
