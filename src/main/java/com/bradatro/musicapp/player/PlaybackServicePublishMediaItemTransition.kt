/*
 * Hands a media item's id and transition position unchanged to publishBackgroundMasterTransition.
 */
package com.bradatro.musicapp.player

private suspend fun PlaybackService.publishMediaItemTransition(
    mediaId: String,
    transitionPositionMs: Long
) {
    publishBackgroundMasterTransition(mediaId, transitionPositionMs)
}
