/*
 * Returns the API's storage listing for scope and path unchanged.
 */
package com.bradatro.musicapp.data

suspend fun listStorage(api: MusicApi, baseUrl: String, scope: String, path: String): StorageList {
    return api.listStorage(scope, path)
}
