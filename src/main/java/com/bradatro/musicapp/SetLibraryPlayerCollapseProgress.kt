/*
 * Copies each collapse progress value it receives straight into the shared float state.
 */
package com.bradatro.musicapp

private class SetLibraryPlayerCollapseProgress(
    private val libraryPlayerCollapseProgress: androidx.compose.runtime.MutableFloatState
) : Function1<Float, Unit> {
    override fun invoke(it: Float) { libraryPlayerCollapseProgress.floatValue = it }
}
