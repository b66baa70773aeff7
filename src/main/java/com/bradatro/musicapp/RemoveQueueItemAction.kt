/*
 * Wraps queue-item removal by index; the bound no-argument form ignores negative indices and
 * forwards zero or above.
 */
package com.bradatro.musicapp

internal class RemoveQueueItemAction(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = vm.removeQueueItem(p1)
}

internal fun RemoveQueueItemAction(
    index: Int,
    onRemoveQueueItem: (Int) -> Unit,
): () -> Unit = {
        if (index >= 0) onRemoveQueueItem(index)
}
