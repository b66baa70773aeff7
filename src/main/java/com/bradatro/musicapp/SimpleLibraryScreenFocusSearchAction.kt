/*
 * Records that search should take focus after scrolling, then animates the library grid back to
 * its first item inside the given coroutine scope.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SimpleLibraryScreenFocusSearchAction(
    private val scope: CoroutineScope,
    private val focusSearchAfterScrollState: MutableState<Boolean>,
    private val gridState: LazyGridState,
) : () -> Unit {

    override fun invoke() {
        // The flag is set before the scroll is launched, so it is already true while the animation
        // runs.
        focusSearchAfterScrollState.value = true
        scope.launch { gridState.animateScrollToItem(0) }
    }
}
