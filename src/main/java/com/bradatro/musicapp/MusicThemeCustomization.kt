/*
 * Holds a theme's three ARGB colours and an intensity, where normalized() makes the colours opaque
 * and clamps the intensity.
 */
package com.bradatro.musicapp

import kotlin.ranges.coerceIn

data class MusicThemeCustomization(
    val baseArgb: Int,
    val primaryArgb: Int,
    val secondaryArgb: Int,
    val intensity: Float
) {
    /**
     * For example, 0x00336699 becomes 0xFF336699 and an intensity of 2.0 becomes 1.6.
     */
    fun normalized(): MusicThemeCustomization = copy(
        baseArgb = baseArgb.or(0xFF000000.toInt()),
        primaryArgb = primaryArgb.or(0xFF000000.toInt()),
        secondaryArgb = secondaryArgb.or(0xFF000000.toInt()),
        intensity = intensity.coerceIn(0.35f, 1.6f)
    )
}
