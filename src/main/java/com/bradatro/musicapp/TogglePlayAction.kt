/*
 * Wraps the view model's togglePlay call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class TogglePlayAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.togglePlay()
}
