/*
 * Builds a callback that sets the shared show-all-tags flag to true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal fun nowPlayingShowAllTags(showAllTrackTags: MutableState<Boolean>): () -> Unit = {
    showAllTrackTags.value = true
}
