/*
 * Runs the upload folder picker work for a chosen tree URI on Dispatchers.IO, then publishes its
 * message to the Compose state the caller passed in.
 */
package com.bradatro.musicapp

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.upload.MusicUploadVisibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleUploadFolderSelection(
    context: Context,
    treeUri: Uri,
    uploadBaseUrl: String,
    state: AppUiState,
    uploadVisibility: MusicUploadVisibility,
    uploadSelectionMessage: MutableState<String?>
) {
    val result = withContext(Dispatchers.IO) {
        uploadFolderPickerResult(
            context = context,
            treeUri = treeUri,
            baseUrl = uploadBaseUrl,
            state = state,
            visibility = uploadVisibility
        )
    }
    // Assigned only after withContext returns, so the state is written on the caller's dispatcher
    // rather than on the IO one.
    uploadSelectionMessage.value = result.message
}
