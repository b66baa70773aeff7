/*
 * Wraps the view model's toggleShuffle call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class ToggleShuffleAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.toggleShuffle()
}
