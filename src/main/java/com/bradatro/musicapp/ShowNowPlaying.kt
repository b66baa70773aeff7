/*
 * Sets the shared now-playing flag to true when invoked.
 */
package com.bradatro.musicapp

private class ShowNowPlaying(
    private val showNowPlaying: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() { showNowPlaying.value = true }
}
