/*
 * Maps a lazy list index to the key of the item at that position.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetOption

private class TagItemKey(
    private val key: (MusicFacetOption) -> Any,
    private val items: List<MusicFacetOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
