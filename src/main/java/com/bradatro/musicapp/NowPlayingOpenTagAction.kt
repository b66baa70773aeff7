/*
 * Builds a callback that passes the given option's key to onOpenTag.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetOption

internal fun nowPlayingOpenTagAction(
    option: MusicFacetOption,
    onOpenTag: (String) -> Unit,
): () -> Unit = { onOpenTag(option.key) }
