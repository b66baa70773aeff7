/*
 * Lists the facet kinds as three constants: genre, mood and tag.
 */
package com.bradatro.musicapp.data

enum class MusicFacetKind {
    GENRE,
    MOOD,
    TAG,
}
