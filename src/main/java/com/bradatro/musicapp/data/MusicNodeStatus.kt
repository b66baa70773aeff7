/*
 * Immutable value pairing a node's online and emitting flags with track and contributor counts.
 */
package com.bradatro.musicapp.data

data class MusicNodeStatus(
    val id: Int,
    val name: String,
    val online: Boolean,
    val emitting: Boolean,
    val trackCount: Int,
    val contributorCount: Int,
)
