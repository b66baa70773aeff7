/*
 * An exception with the fixed message "playlist_not_publishable" that carries a blocked count and
 * a list of reasons.
 */
package com.bradatro.musicapp.data

class PlaylistPublishException(
    val blockedCount: Int,
    val reasons: List<String>
) : Exception("playlist_not_publishable")
