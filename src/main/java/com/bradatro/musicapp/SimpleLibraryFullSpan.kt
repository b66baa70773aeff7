package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Makes the item take the whole grid line.
internal object SimpleLibraryFullSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan is the full width of the current line, so the item fills it for any column
        // count.
        return GridItemSpan(scope.maxLineSpan)
    }
}
