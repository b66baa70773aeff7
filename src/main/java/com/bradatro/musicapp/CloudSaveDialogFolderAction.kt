/*
 * Click handler that asks the folder loader to open the captured path.
 */
package com.bradatro.musicapp

internal class CloudSaveDialogFolderAction(
    private val onLoadFolder: (String) -> Unit,
    private val nextPath: String,
) : () -> Unit {
    override fun invoke() {
        onLoadFolder(nextPath)
    }
}
