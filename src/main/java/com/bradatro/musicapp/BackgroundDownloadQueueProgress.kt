/*
 * Turns a queue item's percent into a 0–1 fraction. Queued items report 0, and a percent of 45
 * gives 0.45.
 */
package com.bradatro.musicapp

internal class BackgroundDownloadQueueProgress(
    private val item: BackgroundDownloadQueueItem,
) : () -> Float {
    override fun invoke(): Float = if (item.queued) 0f else item.percent / 100f
}
