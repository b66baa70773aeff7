/*
 * Sets the mood state held by this callback back to null when invoked.
 */
package com.bradatro.musicapp

private class ClearOpenLibraryWithMood(
    private val openLibraryWithMood: androidx.compose.runtime.MutableState<String?>
) : Function0<Unit> {
    override fun invoke() { openLibraryWithMood.value = null }
}
