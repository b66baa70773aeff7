/*
 * Wraps the view model's toggleRepeat call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class ToggleRepeatAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.toggleRepeat()
}
