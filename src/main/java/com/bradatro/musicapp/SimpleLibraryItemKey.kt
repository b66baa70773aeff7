/*
 * Builds lazy-grid item keys: tracks by id, and index lookups that apply a key function to
 * items[position].
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal object SimpleLibraryItemKey : Function1<MusicTrack, Any?> {
    override fun invoke(track: MusicTrack): Any? {
        return track.id
    }
}

internal fun SimpleLibraryItemKey(
    key: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = { index: Int -> index.let { position -> key(items.get(position)) } }
