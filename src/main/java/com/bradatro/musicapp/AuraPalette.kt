/*
 * Holds three ARGB colour integers, and its companion supplies one fixed default instance.
 */
package com.bradatro.musicapp

data class AuraPalette(
    val primaryArgb: Int,
    val secondaryArgb: Int,
    val tertiaryArgb: Int,
) {
    companion object {
        /**
         * The hex literals do not fit in an Int, so toInt() keeps their 32 bits as negative ARGB
         * ints.
         */
        val default = AuraPalette(
            primaryArgb = 0xFF79AFFF.toInt(),
            secondaryArgb = 0xFFE86AAE.toInt(),
            tertiaryArgb = 0xFF70E0C1.toInt(),
        )
    }
}
