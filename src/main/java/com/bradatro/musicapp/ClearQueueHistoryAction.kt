/*
 * Wraps the view model's clearQueueHistory call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class ClearQueueHistoryAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.clearQueueHistory()
}
