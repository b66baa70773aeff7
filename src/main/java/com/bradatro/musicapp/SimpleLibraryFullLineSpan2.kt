/*
 * Same as SimpleLibraryFullLineSpan: it returns GridItemSpan(scope.maxLineSpan), so every item it
 * is applied to covers a full grid line.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object SimpleLibraryFullLineSpan2 : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
