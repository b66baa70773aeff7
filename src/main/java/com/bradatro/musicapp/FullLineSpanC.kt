/*
 * Span lambda giving a lazy grid item every column of its line.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private val FullLineSpanC: (LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(it.maxLineSpan) }
