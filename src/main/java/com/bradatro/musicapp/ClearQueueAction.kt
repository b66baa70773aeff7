/*
 * Wraps the view model's clearQueue call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class ClearQueueAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.clearQueue()
}
