/*
 * No-argument callback that calls loadValidatedUsers on the held view model.
 */
package com.bradatro.musicapp

internal class LoadValidatedUsers(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.loadValidatedUsers()
    }
}
