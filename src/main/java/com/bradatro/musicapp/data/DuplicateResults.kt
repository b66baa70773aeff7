/*
 * Summarises a scan: total file count, whether a maximum was reached, and its exact and similar
 * groups.
 */
package com.bradatro.musicapp.data

data class DuplicateResults(
    val totalFiles: Int,
    val maxReached: Boolean,
    val exactGroups: List<DuplicateGroup>,
    val similarGroups: List<DuplicateGroup>
)
