package com.bradatro.musicapp

/**
 * p1 reaches vm.playQueueIndex exactly as given; no range check here.
 */
internal class PlayQueueIndexAction(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = vm.playQueueIndex(p1)
}
