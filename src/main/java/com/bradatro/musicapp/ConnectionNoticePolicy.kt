/*
 * Pairs nullable notice text with a transient flag and a fallback-override flag.
 */
package com.bradatro.musicapp

internal data class ConnectionNoticePolicy(
    val text: String?,
    val transient: Boolean,
    val canOverrideFallback: Boolean
)
