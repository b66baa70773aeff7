/*
 * Two library view modes, covers or list, each with a display label.
 */
package com.bradatro.musicapp

enum class LibraryViewMode(val label: String) { COVERS("Portadas"), LIST("Lista") }
