/*
 * Defines a full-line span lambda, so the grid item occupies the entire row.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private val FullLineSpanE: (LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(it.maxLineSpan) }
