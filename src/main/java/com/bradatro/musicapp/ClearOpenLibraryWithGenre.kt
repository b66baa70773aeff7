/*
 * Sets the genre state held by this callback back to null when invoked.
 */
package com.bradatro.musicapp

private class ClearOpenLibraryWithGenre(
    private val openLibraryWithGenre: androidx.compose.runtime.MutableState<String?>
) : Function0<Unit> {
    override fun invoke() { openLibraryWithGenre.value = null }
}
