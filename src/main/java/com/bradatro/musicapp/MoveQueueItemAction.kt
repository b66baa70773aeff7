package com.bradatro.musicapp

/**
 * Passes both positions through in the same order; no bounds check here.
 */
internal class MoveQueueItemAction(
    private val vm: AppViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(
        p1: Int,
        p2: Int,
    ) = vm.moveQueueItem(p1, p2)
}
