/*
 * Sorts bootstrap nodes that are neither online nor emitting after all others; compareValues puts
 * false before true, and the rest tie.
 */
package com.bradatro.musicapp.data

import kotlin.comparisons.compareValues

class NetworkServerOfflineLastComparator : Comparator<MusicBootstrapNode> {
    override fun compare(
        a: MusicBootstrapNode,
        b: MusicBootstrapNode,
    ): Int = compareValues(!a.online && !a.emitting, !b.online && !b.emitting)
}
