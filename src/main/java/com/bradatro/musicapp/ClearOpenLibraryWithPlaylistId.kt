/*
 * Sets the playlist id state held by this callback back to null when invoked.
 */
package com.bradatro.musicapp

private class ClearOpenLibraryWithPlaylistId(
    private val openLibraryWithPlaylistId: androidx.compose.runtime.MutableState<Int?>
) : Function0<Unit> {
    override fun invoke() { openLibraryWithPlaylistId.value = null }
}
