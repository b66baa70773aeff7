/*
 * Orders duplicate items by `mtime` in ascending order using `compareValues`.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.DuplicateItem

import java.util.Comparator

class DuplicateMtimeComparator : Comparator<DuplicateItem> {
    override fun compare(a: DuplicateItem, b: DuplicateItem): Int = compareValues(a.mtime, b.mtime)
}
