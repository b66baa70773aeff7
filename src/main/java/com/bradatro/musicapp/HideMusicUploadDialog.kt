/*
 * Sets the shared upload-dialog flag to false when invoked and does nothing else.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class HideMusicUploadDialog(
    private val showMusicUploadDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showMusicUploadDialog.value = false
    }
}
