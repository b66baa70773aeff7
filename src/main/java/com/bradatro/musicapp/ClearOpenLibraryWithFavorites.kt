/*
 * Sets the shared favorites flag back to false when invoked as a no-argument callback.
 */
package com.bradatro.musicapp

private class ClearOpenLibraryWithFavorites(
    private val openLibraryWithFavorites: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() { openLibraryWithFavorites.value = false }
}
