/*
 * Pairs a title string with a detail string for catalog sync.
 */
package com.bradatro.musicapp

data class CatalogSyncCopy(
    val title: String,
    val detail: String,
)
