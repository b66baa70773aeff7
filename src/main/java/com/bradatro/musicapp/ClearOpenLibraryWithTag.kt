/*
 * Sets the tag state held by this callback back to null when invoked.
 */
package com.bradatro.musicapp

private class ClearOpenLibraryWithTag(
    private val openLibraryWithTag: androidx.compose.runtime.MutableState<String?>
) : Function0<Unit> {
    override fun invoke() { openLibraryWithTag.value = null }
}
