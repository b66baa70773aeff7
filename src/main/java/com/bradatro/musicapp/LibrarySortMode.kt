/*
 * Sort choices for the library, each carrying a display label.
 */
package com.bradatro.musicapp

internal enum class LibrarySortMode(val label: String) {
    RECENT("Fecha"),
    PLAYED("Reproducidas"),
    AZ("A-Z"),
    GROUP("Grupo")
}
