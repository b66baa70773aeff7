/*
 * Turns a byte count into a short B, KB or MB label, rounding by unit.
 */
package com.bradatro.musicapp.bugreport

fun formatBytes(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
    // For example, 1536 becomes "2 KB". The decimal format follows the default locale.
    bytes >= 1024 -> "%.0f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}
