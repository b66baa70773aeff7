/*
 * Single-field value whose online flag defaults to true, so a no-argument instance reports online.
 */
package com.bradatro.musicapp.data

data class MusicPresenceHeartbeat(val online: Boolean = true)
