package com.bradatro.musicapp

/**
 * Holds the non-blank source identities of library tracks on the same node.
 */
internal data class OnlineLibraryIndex(
    val sameNodeSourceIdentities: Set<String>
)
