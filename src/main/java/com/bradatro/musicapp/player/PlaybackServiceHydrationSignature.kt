/*
 * Builds a key of the form "id:trackId" for each jam queue item, so item a with track t gives
 * "a:t".
 */
package com.bradatro.musicapp.player

import com.bradatro.musicapp.data.MusicJamQueueItem

private val hydrationSignature: (MusicJamQueueItem) -> CharSequence =
    { item -> "${item.id}:${item.trackId}" }
