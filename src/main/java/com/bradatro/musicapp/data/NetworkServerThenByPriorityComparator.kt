/*
 * Applies the given comparator first and breaks its ties by comparing node priority in natural
 * order.
 */
package com.bradatro.musicapp.data

import kotlin.comparisons.compareValues

class NetworkServerThenByPriorityComparator(private val thenBy: Comparator<MusicBootstrapNode>) : Comparator<MusicBootstrapNode> {
    override fun compare(
        a: MusicBootstrapNode,
        b: MusicBootstrapNode,
    ): Int {
        val primary = thenBy.compare(a, b)
        // For example, two nodes that thenBy ranks equal, with priorities 3 and 1, come out with
        // priority 1 first.
        return if (primary == 0) compareValues(a.priority, b.priority) else primary
    }
}
