/*
 * Holds one keyed, named group of DuplicateItem entries, as listed in DuplicateResults.
 */
package com.bradatro.musicapp.data

data class DuplicateGroup(
    val key: String,
    val name: String,
    val items: List<DuplicateItem>
)
