/*
 * Wraps the view model's next call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class NextAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.next()
}
