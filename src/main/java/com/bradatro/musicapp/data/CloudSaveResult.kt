/*
 * Holds the saved path, the playlist id, and whether the playlist was added.
 */
package com.bradatro.musicapp.data

data class CloudSaveResult(val path: String, val playlistId: Int, val playlistAdded: Boolean)
