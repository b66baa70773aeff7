/*
 * Outcome of the sequential batch: all items completed, or stopped with the failing index, item
 * and error.
 */
package com.bradatro.musicapp

sealed interface SequentialRemoteBatchResult<out T> {
    val completedCount: Int

    data class Completed(
        override val completedCount: Int,
    ) : SequentialRemoteBatchResult<Nothing>

    data class Stopped<T>(
        override val completedCount: Int,
        val failedIndex: Int,
        val failedItem: T,
        val error: Throwable,
    ) : SequentialRemoteBatchResult<T>
}
