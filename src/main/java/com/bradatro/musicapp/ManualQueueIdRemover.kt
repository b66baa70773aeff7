/*
 * Returns a new list with every occurrence of `currentId` removed, keeping the remaining order.
 */
package com.bradatro.musicapp

internal class ManualQueueIdRemover(
    private val currentId: String
) : (List<String>) -> List<String> {
    override fun invoke(ids: List<String>): List<String> = ids.filterNot { it == currentId }
}
