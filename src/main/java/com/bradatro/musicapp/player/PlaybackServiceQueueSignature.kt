/*
 * Builds a key of the form "itemId:trackId:mtime" for each resolved track, so a changed mtime
 * alone gives a new key.
 */
package com.bradatro.musicapp.player

import com.bradatro.musicapp.ResolvedJamQueueTrack

private val queueSignature: (ResolvedJamQueueTrack) -> CharSequence =
    { resolved -> "${resolved.itemId}:${resolved.track.id}:${resolved.track.mtime}" }
