package com.bradatro.musicapp

private class RemoveQueueItemAction(
    private val index: Int,
    private val onRemoveQueueItem: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A negative index is ignored, so no removal is requested for it.
        if (index >= 0) onRemoveQueueItem(index)
    }

}
