/*
 * String callback that passes its argument unchanged to createPlaylistFromQueue on the view model.
 */
package com.bradatro.musicapp

internal class CreatePlaylistFromQueue(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.createPlaylistFromQueue(p1)
    }
}
