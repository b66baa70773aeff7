/*
 * Boolean callback that forwards its flag to setPlaybackMuted on the view model.
 */
package com.bradatro.musicapp

internal class SetPlaybackMuted(private val receiver: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        receiver.setPlaybackMuted(p1)
    }
}
