/*
 * Action that turns video mode on by calling the toggle callback with true.
 */
package com.bradatro.musicapp

internal class SetVideoModeOnAction(private val onToggleVideoMode: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        onToggleVideoMode(true)
    }
}
