/*
 * No-argument callback that calls refreshPresence on the held view model.
 */
package com.bradatro.musicapp

internal class RefreshPresence(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refreshPresence()
    }
}
