/*
 * Writes an accessibility content description that names the track, for selecting it to restore.
 */
package com.bradatro.musicapp

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.bradatro.musicapp.data.MusicTrack

private class SelectForRestoreDescription(
    private val track: MusicTrack,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // The wording is Spanish and embeds displayTitle, not the track id.
        receiver.contentDescription = "Seleccionar ${track.displayTitle} para restaurar"
    }
}
