/*
 * Immutable record of one contributor with its owner, server, track count and status flags.
 */
package com.bradatro.musicapp.data

data class MusicContributor(
    val key: String,
    val label: String,
    val kind: String,
    val serverId: Int,
    val ownerUserId: Int,
    val ownerUsername: String,
    val trackCount: Int,
    val online: Boolean,
    val emitting: Boolean,
)
