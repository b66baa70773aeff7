/*
 * Returns a callback that clears the playlist selection by setting the id to null.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal fun ClearPlaylistSelectionAction(
    selectedPlaylistId: MutableState<Int?>
) = {
    selectedPlaylistId.value = null
}
