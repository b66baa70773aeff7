/*
 * Private suspend wrapper that forwards scope, optional path and name to createFolder unchanged.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.createFolderOnApi(scope: String, path: String?, name: String): Boolean {
    return createFolder(scope, path, name)
}
