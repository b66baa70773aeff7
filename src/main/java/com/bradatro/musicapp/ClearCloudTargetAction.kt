/*
 * Clears the track chosen for cloud saving by setting its shared state holder to null.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

class ClearCloudTargetAction(
    private val cloudTargetDelegate: MutableState<com.bradatro.musicapp.data.MusicTrack?>
) : () -> Unit {
    override fun invoke() {
        cloudTargetDelegate.value = null
    }
}
