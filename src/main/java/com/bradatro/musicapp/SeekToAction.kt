/*
 * Forwards a Long position to the view model's seekTo as a one-argument function.
 */
package com.bradatro.musicapp

internal class SeekToAction(
    private val vm: AppViewModel,
) : (Long) -> Unit {
    override fun invoke(p1: Long) = vm.seekTo(p1)
}
