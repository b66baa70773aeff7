/*
 * Holds a mutable weight and red, green and blue totals, all starting at zero.
 */
package com.bradatro.musicapp

internal data class HueBin(var weight: Float = 0f, var red: Float = 0f, var green: Float = 0f, var blue: Float = 0f)
