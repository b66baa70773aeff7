package com.bradatro.musicapp

private class PlayQueueIndexAction(
    private val index: Int,
    private val onPlayQueueIndex: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A negative index is ignored, so the callback only sees index >= 0.
        if (index >= 0) onPlayQueueIndex(index)
    }

}
