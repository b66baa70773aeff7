/*
 * Maps a facet option to its key, returned as Any.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetOption

private fun nowPlayingTagKey(): (MusicFacetOption) -> Any = { option -> option.key }
