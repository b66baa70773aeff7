/*
 * Turns a span function written against the span scope and a track into an index lookup, calling
 * it with the scope the grid passes in.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.bradatro.musicapp.data.MusicTrack

class LibraryGridSpanProvider(
    private val span: LazyGridItemSpanScope.(MusicTrack) -> GridItemSpan,
    private val items: List<MusicTrack>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = scope.span(items[index])
}
