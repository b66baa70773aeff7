/*
 * Names the two ways a catalog refresh can run: delta or full.
 */
package com.bradatro.musicapp

enum class MusicCatalogRefreshMode {
    Delta,
    Full,
}
