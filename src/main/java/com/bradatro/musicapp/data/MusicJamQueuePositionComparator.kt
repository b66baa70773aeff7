/*
 * Orders jam queue items by ascending position value, so lower positions sort ahead of higher
 * ones.
 */
package com.bradatro.musicapp.data

import java.util.Comparator

class MusicJamQueuePositionComparator : Comparator<MusicJamQueueItem> {
    override fun compare(o1: MusicJamQueueItem, o2: MusicJamQueueItem): Int =
        compareValues(o1.position, o2.position)
}
