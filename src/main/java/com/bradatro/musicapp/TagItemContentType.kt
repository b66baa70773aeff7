/*
 * Maps a lazy list index to a content type by looking up that item in items and applying
 * contentType to it.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetOption

private class TagItemContentType(
    private val contentType: ((item: MusicFacetOption) -> Any?),
    private val items: List<MusicFacetOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
