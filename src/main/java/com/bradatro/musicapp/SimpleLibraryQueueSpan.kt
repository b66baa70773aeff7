package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Makes the item take the whole grid line.
internal object SimpleLibraryQueueSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan spans the whole current line, so the queue card never shares a row.
        return GridItemSpan(scope.maxLineSpan)
    }
}
