package com.bradatro.musicapp

/**
 * Each label is text kept separate from the constant name.
 */
internal enum class SearchResultDensity(val label: String) {
    COMFORTABLE("Grande"),
    COMPACT("Compacta"),
    LIST("Lista")
}
