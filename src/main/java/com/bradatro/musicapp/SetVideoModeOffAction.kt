/*
 * Action that turns video mode off by calling the toggle callback with false.
 */
package com.bradatro.musicapp

internal class SetVideoModeOffAction(private val onToggleVideoMode: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        onToggleVideoMode(false)
    }
}
