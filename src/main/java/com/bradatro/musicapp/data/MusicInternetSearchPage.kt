/*
 * One page of search items, where a null nextOffset marks the last page.
 */
package com.bradatro.musicapp.data

data class MusicInternetSearchPage(
    val items: List<MusicInternetItem>,
    val nextOffset: Int? = null
) {
    val hasMore: Boolean get() = nextOffset != null
}
