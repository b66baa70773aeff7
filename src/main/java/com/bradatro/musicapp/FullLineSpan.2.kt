package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Makes a grid item span every column of its line, whatever the count.
 */
private val FullLineSpan: (LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(maxLineSpan) }
