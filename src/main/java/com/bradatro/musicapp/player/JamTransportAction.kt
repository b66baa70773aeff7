/*
 * Lists the transport commands that the bridge forwards to a jam handler.
 */
package com.bradatro.musicapp.player

enum class JamTransportAction { PLAY, PAUSE, NEXT, PREVIOUS, SEEK }
