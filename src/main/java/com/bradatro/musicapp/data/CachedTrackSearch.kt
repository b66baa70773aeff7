package com.bradatro.musicapp.data

/**
 * Pre-split search fields: normalized, compact and tokenized forms, internal to the data package.
 */
internal data class CachedTrackSearch(
    val normalizedFields: List<String>,
    val compactFields: List<String>,
    val fieldTokens: List<List<String>>,
    val tokens: List<String>
)
