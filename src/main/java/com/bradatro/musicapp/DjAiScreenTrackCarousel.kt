/*
 * Wraps the track carousel as a lazy-list item, forwarding the personalized tracks and the play
 * callback.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.data.MusicTrack

internal fun DjAiScreenTrackCarousel(
    personalized: List<MusicTrack>,
    onPlayTrack: (MusicTrack) -> Unit
): @Composable LazyItemScope.() -> Unit = {
		TrackCarousel(personalized, onPlayTrack)
}
