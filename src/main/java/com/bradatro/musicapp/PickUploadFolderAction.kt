/*
 * Closes the upload dialog by clearing its shared flag, then launches the folder picker with null
 * as its input. The chosen tree Uri, which may be null, comes back through the launcher's
 * registered callback.
 */
package com.bradatro.musicapp

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PickUploadFolderAction(
    private val uploadFolderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val showMusicUploadDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showMusicUploadDialog.value = false
        uploadFolderPicker.launch(null)
    }
}
