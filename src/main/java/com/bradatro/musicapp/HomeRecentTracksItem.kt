/*
 * Shows the given recent tracks as a carousel inside a lazy-list item, forwarding taps to the play
 * callback.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

@Composable
internal fun LazyItemScope.HomeRecentTracksItem(
    recent: List<MusicTrack>,
    onPlayTrack: (MusicTrack) -> Unit
) {
    TrackCarousel(tracks = recent, onPlayTrack = onPlayTrack)
}
