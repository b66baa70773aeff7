/*
 * Animates the grid to index 1, its second item, ignoring the coroutine scope it receives.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridState

import kotlinx.coroutines.CoroutineScope

internal class ScrollGridToItemAction(
    private val gridState: LazyGridState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        gridState.animateScrollToItem(1)
    }
}
