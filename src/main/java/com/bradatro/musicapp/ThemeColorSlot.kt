/*
 * Each theme color slot pairs a display label with a testSuffix.
 */
package com.bradatro.musicapp

internal enum class ThemeColorSlot(val label: String, val testSuffix: String) {
    Base("Base", "base"),
    Primary("Principal", "primary"),
    Secondary("Luz", "secondary")
}
