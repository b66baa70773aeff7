/*
 * Orders jam queue items so the most recently played comes first, by comparing playedAtMs in
 * reverse.
 */
package com.bradatro.musicapp.data

import java.util.Comparator

class MusicJamHistoryRecentFirstComparator : Comparator<MusicJamQueueItem> {
    override fun compare(o1: MusicJamQueueItem, o2: MusicJamQueueItem): Int =
        compareValues(o2.playedAtMs, o1.playedAtMs)
}
