/*
 * Orders duplicate items by `size` in ascending order using `compareValues`.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.DuplicateItem

import java.util.Comparator

class DuplicateSizeComparator : Comparator<DuplicateItem> {
    override fun compare(a: DuplicateItem, b: DuplicateItem): Int = compareValues(a.size, b.size)
}
