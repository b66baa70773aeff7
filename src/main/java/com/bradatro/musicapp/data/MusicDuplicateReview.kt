/*
 * Holds one duplicate review record, where every field but reviewId has a default.
 */
package com.bradatro.musicapp.data

data class MusicDuplicateReview(
    val reviewId: String,
    val status: String = "pending",
    val decision: String = "",
    val matchKind: String = "",
    val title: String = "",
    val artist: String = "",
    val nodeName: String = "",
    val sourceUrl: String = "",
    val createdAtMs: Long = 0L,
    val updatedAtMs: Long = 0L,
)
