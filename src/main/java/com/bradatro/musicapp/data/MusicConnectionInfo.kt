/*
 * Immutable snapshot of the preferred and active base URLs, with fallback state.
 */
package com.bradatro.musicapp.data

data class MusicConnectionInfo(
    val preferredBaseUrl: String,
    val activeBaseUrl: String,
    val usingFallback: Boolean,
    val knownEndpointCount: Int,
)
