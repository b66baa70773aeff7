/*
 * Holds one facet option with its key, label and an integer count.
 */
package com.bradatro.musicapp.data

data class MusicFacetOption(
    val key: String,
    val label: String,
    val count: Int,
)
