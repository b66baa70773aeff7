/*
 * Applies the primary comparator first and breaks only its ties by ascending `mtime`, so equal
 * items keep a stable secondary order.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.DuplicateItem

import java.util.Comparator

class DuplicateThenByMtimeComparator(
    private val primary: Comparator<DuplicateItem>
) : Comparator<DuplicateItem> {
    override fun compare(a: DuplicateItem, b: DuplicateItem): Int {
        val value = primary.compare(a, b)
        return if (value != 0) value else compareValues(a.mtime, b.mtime)
    }
}
