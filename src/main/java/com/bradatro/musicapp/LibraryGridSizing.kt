/*
 * Parses stored names into grid sizes and view modes, and moves the grid size along the
 * LibraryGridSize entry order. Tapping, zoom steps and preview sizing all work from ordinal
 * position. A tap cycles forward and wraps around. A pinch's accumulated zoom changes to a
 * neighbouring size once it passes a threshold; before that, it blends the preview's minimum tile
 * size toward that neighbour.
 */
package com.bradatro.musicapp

import java.util.Locale

/**
 * Zoom ratio needed to step up one size; its reciprocal, about 0.877, steps down one.
 */
const val LIBRARY_GRID_ZOOM_STEP_THRESHOLD = 1.14f

/**
 * Spanish and alternate spellings are matched after trimming and upper-casing; any other text must
 * equal an entry name, and null or unknown values fall back to NORMAL.
 */
fun libraryGridSizeFromName(raw: String?): LibraryGridSize =
    when (val normalized = raw?.trim()?.uppercase(Locale.ROOT)) {
        "MUY_COMPACTO", "MUY COMPACTO" -> LibraryGridSize.VERY_COMPACT
        "COMPACTO" -> LibraryGridSize.COMPACT
        "MAXIMA_DENSIDAD", "MÁXIMA DENSIDAD", "MAX_DENSITY" -> LibraryGridSize.MAXIMUM
        "MINI" -> LibraryGridSize.DENSE
        else -> LibraryGridSize.entries.firstOrNull { it.name == normalized } ?: LibraryGridSize.NORMAL
    }

fun libraryViewModeFromName(raw: String?): LibraryViewMode =
    when (raw?.trim()?.uppercase(Locale.ROOT)) {
        "CONTENT" -> LibraryViewMode.LIST
        else -> LibraryViewMode.entries.firstOrNull { it.name == raw } ?: LibraryViewMode.LIST
    }

fun libraryListColumnCount(size: LibraryGridSize): Int =
    if (size == LibraryGridSize.ULTRA) 2 else 1

/**
 * True only when labels are on and the size comes after MAXIMUM in entry order.
 */
fun libraryCoverChromeVisible(size: LibraryGridSize, labelsVisible: Boolean): Boolean =
    labelsVisible && size.ordinal > LibraryGridSize.MAXIMUM.ordinal

fun nextLibraryGridSize(current: LibraryGridSize): LibraryGridSize {
    val next = (current.ordinal + 1) % LibraryGridSize.entries.size
    return LibraryGridSize.entries[next]
}

/**
 * Example: 1.2 moves up one entry, 0.85 moves down one, and 1.05 keeps current; both ends are
 * clamped, and a non-finite or non-positive zoom returns current.
 */
fun libraryGridSizeForZoom(current: LibraryGridSize, accumulatedZoom: Float): LibraryGridSize {
    if (accumulatedZoom.isInfinite() || accumulatedZoom.isNaN() || accumulatedZoom <= 0f) {
        return current
    }
    return when {
        accumulatedZoom >= LIBRARY_GRID_ZOOM_STEP_THRESHOLD -> {
            val next = (current.ordinal + 1).coerceAtMost(LibraryGridSize.entries.lastIndex)
            LibraryGridSize.entries[next]
        }
        accumulatedZoom <= 1f / LIBRARY_GRID_ZOOM_STEP_THRESHOLD -> {
            val prev = (current.ordinal - 1).coerceAtLeast(0)
            LibraryGridSize.entries[prev]
        }
        else -> current
    }
}

fun libraryGridPreviewMinSize(current: LibraryGridSize, accumulatedZoom: Float): Float {
    if (accumulatedZoom.isInfinite() || accumulatedZoom.isNaN() || accumulatedZoom <= 0f) {
        return current.minTileSizeDp
    }
    val minZoomOut = 1f / LIBRARY_GRID_ZOOM_STEP_THRESHOLD
    val interpolationRange = LIBRARY_GRID_ZOOM_STEP_THRESHOLD - 1f
    return when {
        accumulatedZoom > 1f && current != LibraryGridSize.LARGE -> {
            val next = LibraryGridSize.entries[current.ordinal + 1]
            // Example: zoom 1.07 gives progress 0.07 / 0.14 = 0.5, so the result is halfway
            // between current's minimum tile size and the next entry's; any zoom past 1.14 stays
            // at the next size.
            val progress = ((accumulatedZoom.coerceAtMost(LIBRARY_GRID_ZOOM_STEP_THRESHOLD) - 1f) / interpolationRange)
                .coerceIn(0f, 1f)
            current.minTileSizeDp +
                (next.minTileSizeDp - current.minTileSizeDp) * progress
        }
        accumulatedZoom < 1f && current != LibraryGridSize.entries.first() -> {
            val prev = LibraryGridSize.entries[current.ordinal - 1]
            val progress = ((1f - accumulatedZoom.coerceAtLeast(minZoomOut)) / (1f - minZoomOut))
                .coerceIn(0f, 1f)
            current.minTileSizeDp +
                (prev.minTileSizeDp - current.minTileSizeDp) * progress
        }
        else -> current.minTileSizeDp
    }
}
