/*
 * Forwards the path and name unchanged to the supplied folder-creation callback.
 */
package com.bradatro.musicapp

class CreateCloudFolderHandler(
    private val onCreateCloudFolder: (String, String) -> Unit
) : (String, String) -> Unit {
    override fun invoke(path: String, name: String) {
        onCreateCloudFolder(path, name)
    }
}
