/*
 * Groups two refresh flags with a delay measured in milliseconds.
 */
package com.bradatro.musicapp

internal data class CollaborationSyncPolicy(
    val refreshPresence: Boolean,
    val refreshJam: Boolean,
    val delayMs: Long
)
