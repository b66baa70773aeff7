/*
 * Click handler that asks the folder loader to open the captured parent path.
 */
package com.bradatro.musicapp

internal class CloudSaveDialogParentFolderAction(
    private val onLoadFolder: (String) -> Unit,
    private val parentPath: String,
) : () -> Unit {
    override fun invoke() {
        onLoadFolder(parentPath)
    }
}
