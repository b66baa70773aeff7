package com.bradatro.musicapp.data

/**
 * Pre-split search fields: normalized, compact and tokenized forms, private to this file.
 */
private data class CachedTrackSearch(
    val normalizedFields: List<String>,
    val compactFields: List<String>,
    val fieldTokens: List<List<String>>,
    val tokens: List<String>
)
