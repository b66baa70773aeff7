/*
 * Boolean callback that forwards its flag to toggleVideoMode on the view model.
 */
package com.bradatro.musicapp

internal class ToggleVideoMode(private val receiver: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        receiver.toggleVideoMode(p1)
    }
}
