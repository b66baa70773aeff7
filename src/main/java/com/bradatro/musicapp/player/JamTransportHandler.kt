/*
 * Contract for a playback surface that reports jam state and carries out transport commands.
 */
package com.bradatro.musicapp.player

interface JamTransportHandler {
    fun isJamActive(): Boolean
    fun handleJamTransport(action: JamTransportAction, positionMs: Long = 0L)
}
