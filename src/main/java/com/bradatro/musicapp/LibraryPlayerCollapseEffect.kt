/*
 * Sets the library player collapse progress from the selected tab: 0 on the Library tab, 1 on any
 * other.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LibraryPlayerCollapseEffect(
    private val selectedTabDelegate: MutableState<com.bradatro.musicapp.BottomTab>,
    private val libraryPlayerCollapseProgressDelegate: MutableFloatState
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The value jumps straight to the target without animating, and the scope argument is not
        // used.
        val target = if (selectedTabDelegate.value == com.bradatro.musicapp.BottomTab.Library) 0f else 1f
        libraryPlayerCollapseProgressDelegate.floatValue = target
    }
}
