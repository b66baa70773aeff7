/*
 * Forwards a jam transport action and its position unchanged to publishBackgroundJamTransport.
 */
package com.bradatro.musicapp.player

private suspend fun PlaybackService.handleJamTransport(
    action: JamTransportAction,
    positionMs: Long
) {
    publishBackgroundJamTransport(action, positionMs)
}
