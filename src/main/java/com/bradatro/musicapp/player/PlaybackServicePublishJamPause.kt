/*
 * Publishes a jam pause at the given position by sending a PAUSE transport action.
 */
package com.bradatro.musicapp.player

private suspend fun PlaybackService.publishJamPause(terminalPositionMs: Long) {
    publishBackgroundJamTransport(JamTransportAction.PAUSE, terminalPositionMs)
}
