/*
 * Processes items strictly in order: each runs onStarting, submit, then awaitTerminal on the
 * returned value, then onCompleted. The first non-cancellation error calls onFailed and returns
 * Stopped; otherwise Completed reports every item.
 */
package com.bradatro.musicapp

import java.util.concurrent.CancellationException

/**
 * Runs remote operations one at a time, stopping at the first failure.
 */
suspend fun <T, R> runSequentialRemoteBatch(
    items: List<T>,
    onStarting: suspend (index: Int, item: T) -> Unit = { _, _ -> },
    submit: suspend (index: Int, item: T) -> R,
    awaitTerminal: suspend (index: Int, item: T, remote: R) -> Unit,
    onCompleted: suspend (index: Int, item: T) -> Unit = { _, _ -> },
    onFailed: suspend (index: Int, item: T, error: Throwable) -> Unit = { _, _, _ -> },
): SequentialRemoteBatchResult<T> {
    var completedCount = 0
    items.forEachIndexed { index, item ->
        try {
            onStarting(index, item)
            val remote = submit(index, item)
            awaitTerminal(index, item, remote)
            // Counted before onCompleted, so an onCompleted failure stops the batch yet still
            // counts that item.
            completedCount += 1
            onCompleted(index, item)
        } catch (error: CancellationException) {
            // Cancellation is rethrown, skipping onFailed and any result.
            throw error
        } catch (error: Throwable) {
            onFailed(index, item, error)
            return SequentialRemoteBatchResult.Stopped(
                completedCount = completedCount,
                failedIndex = index,
                failedItem = item,
                error = error,
            )
        }
    }
    return SequentialRemoteBatchResult.Completed(completedCount = completedCount)
}
