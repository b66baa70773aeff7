/*
 * Groups a primary base URL, a generation time and the listed bootstrap nodes.
 */
package com.bradatro.musicapp.data

data class MusicBootstrapResponse(
    val primaryBaseUrl: String,
    val generatedAt: String,
    val nodes: List<MusicBootstrapNode>
)
