/*
 * Shows the featured track as a home card that is marked selected when its id matches the player's
 * current media id.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.player.PlayerUiState

@Composable
internal fun LazyItemScope.HomeFeaturedItem(
    featuredTrack: MusicTrack,
    playerState: PlayerUiState,
    onOpenNowPlaying: () -> Unit,
    onPlayTrack: (MusicTrack) -> Unit,
    onQueueTrack: (MusicTrack) -> Unit
) {
    HomeNowCard(
        track = featuredTrack,
        selected = featuredTrack.id == playerState.mediaId,
        onClick = {
            if (featuredTrack.id == playerState.mediaId) {
                onOpenNowPlaying()
            } else {
                onPlayTrack(featuredTrack)
            }
        },
        onQueueClick = { onQueueTrack(featuredTrack) }
    )
}
