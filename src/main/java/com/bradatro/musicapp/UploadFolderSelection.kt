/*
 * Hands a picked folder tree to the upload scheduler. uploadFolderPickerResult builds an
 * UploadFolderSelection from its arguments and invokes it at once. That call suspends in
 * MusicUploadScheduler.enqueueTree, passing the context, the tree Uri, the base URL, the username
 * from AppUiState and the chosen visibility, and returns the scheduler's selection result
 * unchanged.
 */
package com.bradatro.musicapp

import android.content.Context
import android.net.Uri

import com.bradatro.musicapp.upload.MusicUploadScheduler
import com.bradatro.musicapp.upload.MusicUploadSelectionResult
import com.bradatro.musicapp.upload.MusicUploadVisibility

private class UploadFolderSelection(
    private val context: Context,
    private val treeUri: Uri,
    private val uploadBaseUrl: String,
    private val state: AppUiState,
    private val uploadVisibility: MusicUploadVisibility
) {
    /**
     * Must be called from a coroutine or another suspend function. The username is read from state
     * only at this point.
     */
    suspend operator fun invoke(): MusicUploadSelectionResult =
        MusicUploadScheduler.enqueueTree(
            context,
            treeUri,
            uploadBaseUrl,
            state.username,
            uploadVisibility
        )
}

/** The folder picker's result: the chosen tree handed to the scheduler. */
internal suspend fun uploadFolderPickerResult(
    context: Context,
    treeUri: Uri,
    baseUrl: String,
    state: AppUiState,
    visibility: MusicUploadVisibility
): MusicUploadSelectionResult = UploadFolderSelection(context, treeUri, baseUrl, state, visibility)()
