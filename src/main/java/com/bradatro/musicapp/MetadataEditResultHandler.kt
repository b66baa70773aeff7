/*
 * Passes each edit result message to the callback first, then resets the shared edit-target state
 * only when the message is null; a non-null message leaves the target set.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicTrack

internal class MetadataEditResultHandler(
    private val onResult: (String?) -> Unit,
    private val metadataEditTargetState: MutableState<MusicTrack?>,
) : (String?) -> Unit {

    override fun invoke(message: String?) {
        onResult(message)
        // A null result closes the editor.
        if (message == null) {
            metadataEditTargetState.value = null
        }
    }
}
