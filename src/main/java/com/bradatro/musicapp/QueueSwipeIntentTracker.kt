/*
 * Stores the latest cumulative horizontal and vertical drag totals of one gesture and judges swipe
 * intent from them through shared predicates. Call beginGesture first so totals from an earlier
 * gesture do not carry over.
 */
package com.bradatro.musicapp

private class QueueSwipeIntentTracker {
    private var horizontalDistance = 0f
    private var verticalDistance = 0f

    fun beginGesture() {
        horizontalDistance = 0f
        verticalDistance = 0f
    }

    fun update(horizontalTotal: Float, verticalTotal: Float) {
        horizontalDistance = horizontalTotal
        verticalDistance = verticalTotal
    }

    fun hasHorizontalIntent(): Boolean =
        queueSwipeHasHorizontalIntent(horizontalDistance, verticalDistance)

    fun hasEndToStartIntent(): Boolean =
        libraryHideSwipeHasHorizontalIntent(horizontalDistance, verticalDistance)
}
