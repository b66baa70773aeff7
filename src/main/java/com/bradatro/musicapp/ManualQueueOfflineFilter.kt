/*
 * Keeps only the ids contained in `offlineIds`, preserving their order and any repeats.
 */
package com.bradatro.musicapp

internal class ManualQueueOfflineFilter(
    private val offlineIds: Set<String>
) : (List<String>) -> List<String> {
    override fun invoke(ids: List<String>): List<String> = ids.filter { offlineIds.contains(it) }
}
