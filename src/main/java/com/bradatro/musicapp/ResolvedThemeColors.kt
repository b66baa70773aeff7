/*
 * Groups base, primary, secondary and tertiary colors as four Int values.
 */
package com.bradatro.musicapp

data class ResolvedThemeColors(
    val baseArgb: Int,
    val primaryArgb: Int,
    val secondaryArgb: Int,
    val tertiaryArgb: Int
)
