/*
 * Wraps the view model's previous call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class PreviousAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.previous()
}
