package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal data object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * Spanning maxLineSpan makes the item fill a whole grid row.
     * Makes a grid item span every column of its line, whatever the count.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
