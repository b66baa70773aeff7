/*
 * Suspending callback that ignores the scope it receives, waits 32 milliseconds and then sets the
 * library-ready flag to true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class LibraryReadyDelay(
    private val libraryContentReady: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    // Marks the library content ready after a short delay.
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during this wait, the flag is left unchanged.
        delay(32L)
        MusicHomeScreenState.setLibraryContentReady(libraryContentReady, true)
    }
}
