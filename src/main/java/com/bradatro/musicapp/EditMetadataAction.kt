/*
 * When invoked, stores its track in the shared metadata edit-target state, replacing any track
 * already held there.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicTrack

internal class EditMetadataAction(
    private val track: MusicTrack,
    private val metadataEditTarget: MutableState<MusicTrack?>,
) : () -> Unit {
    override fun invoke() {
        metadataEditTarget.value = track
    }
}
