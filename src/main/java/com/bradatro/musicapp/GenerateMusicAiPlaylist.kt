/*
 * String callback that forwards its argument to generateMusicAiPlaylist on the view model.
 */
package com.bradatro.musicapp

internal class GenerateMusicAiPlaylist(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.generateMusicAiPlaylist(p1)
    }
}
