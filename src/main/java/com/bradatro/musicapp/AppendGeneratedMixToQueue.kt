/*
 * Wraps the view model as a no-argument callback that calls appendGeneratedMixToQueue.
 */
package com.bradatro.musicapp

internal class AppendGeneratedMixToQueue(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.appendGeneratedMixToQueue()
    }
}
