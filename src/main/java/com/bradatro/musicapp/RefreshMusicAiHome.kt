/*
 * No-argument callback that calls refreshMusicAiHome on the held view model.
 */
package com.bradatro.musicapp

internal class RefreshMusicAiHome(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refreshMusicAiHome()
    }
}
