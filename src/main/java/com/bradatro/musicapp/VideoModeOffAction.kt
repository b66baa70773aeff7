/*
 * Zero-argument action that calls onToggleVideoMode with false.
 */
package com.bradatro.musicapp

private class VideoModeOffAction(
    private val onToggleVideoMode: (Boolean) -> Unit,
) : Function0<Unit> {
    override fun invoke() = onToggleVideoMode(false)
}
