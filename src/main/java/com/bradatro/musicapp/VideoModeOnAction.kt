/*
 * Zero-argument action that calls onToggleVideoMode with true.
 */
package com.bradatro.musicapp

private class VideoModeOnAction(
    private val onToggleVideoMode: (Boolean) -> Unit,
) : Function0<Unit> {
    override fun invoke() = onToggleVideoMode(true)
}
