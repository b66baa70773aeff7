/*
 * Private suspend wrapper that forwards scope and path to deleteRemote, returning its Boolean
 * unchanged.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.deleteRemoteOnApi(scope: String, path: String): Boolean {
    return (deleteRemote(scope, path))
}
