/*
 * Turns an item-based span function into an index-based one for lazy grid span callbacks, passing
 * the grid scope through unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class SimpleLibraryItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside the list makes List.get throw, because nothing here checks bounds.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = index.let { position -> span(scope, items.get(position)) }
}
