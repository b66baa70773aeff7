/*
 * Holds one bootstrap node's identity, base URL, priority and status flags.
 */
package com.bradatro.musicapp.data

data class MusicBootstrapNode(
    val id: Int,
    val name: String,
    val baseUrl: String,
    val priority: Int,
    val online: Boolean,
    val emitting: Boolean,
    val source: String
)
