/*
 * Orders values first with a supplied comparator and falls back to the host label of each value's
 * base URL only when that comparator reports a tie.
 */
package com.bradatro.musicapp.data

import java.util.Comparator
import java.util.Locale

private class NetworkServerThenByHostLabelComparator<T>(
    private val thenBy: Comparator<T>,
    private val repository: MusicRepository
) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        val previous = thenBy.compare(left, right)
        if (previous != 0) {
            return previous
        }
        // Ties are broken by the lowercased host label of each node's base URL.
        val leftLabel = repository.hostLabel((left as MusicBootstrapNode).baseUrl).lowercase(Locale.ROOT)
        val rightLabel = repository.hostLabel((right as MusicBootstrapNode).baseUrl).lowercase(Locale.ROOT)
        return compareValues(leftLabel, rightLabel)
    }
}
