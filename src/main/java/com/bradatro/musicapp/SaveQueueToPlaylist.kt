/*
 * Int callback that forwards its argument to saveQueueToPlaylist on the view model.
 */
package com.bradatro.musicapp

internal class SaveQueueToPlaylist(private val receiver: AppViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        receiver.saveQueueToPlaylist(p1)
    }
}
