/*
 * Builds a callback that puts the shared horizontal drag offset back to zero.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal fun nowPlayingDragReset(dragOffsetX: MutableState<Float>): () -> Unit = {
    dragOffsetX.value = 0f
}
