/*
 * Exposes queue-index playback as callbacks; the bound no-argument form skips negative indices,
 * such as -1, instead of forwarding them.
 */
package com.bradatro.musicapp

internal class PlayQueueIndexAction(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = vm.playQueueIndex(p1)
}

internal fun PlayQueueIndexAction(
    index: Int,
    onPlayQueueIndex: (Int) -> Unit,
): () -> Unit = {
        if (index >= 0) onPlayQueueIndex(index)
}
