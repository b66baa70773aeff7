/*
 * Closes the upload dialog by clearing its shared flag, then launches the file picker limited to
 * audio and video MIME types. The picked Uris come back through the callback registered with the
 * launcher.
 */
package com.bradatro.musicapp

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PickUploadFilesAction(
    private val uploadPicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val showMusicUploadDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showMusicUploadDialog.value = false
        uploadPicker.launch(arrayOf("audio/*", "video/*"))
    }
}
