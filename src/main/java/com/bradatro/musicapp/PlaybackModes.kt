/*
 * Pairs a shuffle flag with a Media3 repeat mode integer.
 */
package com.bradatro.musicapp

internal data class PlaybackModes(val shuffleEnabled: Boolean, val repeatMode: Int)
