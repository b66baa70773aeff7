/*
 * No-argument callback that calls playMusicAiMix on the held view model.
 */
package com.bradatro.musicapp

internal class PlayMusicAiMix(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.playMusicAiMix()
    }
}
