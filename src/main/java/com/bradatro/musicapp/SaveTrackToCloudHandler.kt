/*
 * Binds one track at construction and forwards it, with the chosen path and optional folder id, to
 * the save-to-cloud callback.
 */
package com.bradatro.musicapp

class SaveTrackToCloudHandler(
    private val onSaveTrackToCloud: (com.bradatro.musicapp.data.MusicTrack, String, Int?) -> Unit,
    private val target: com.bradatro.musicapp.data.MusicTrack
) : (String, Int?) -> Unit {
    override fun invoke(path: String, currentFolderId: Int?) {
        onSaveTrackToCloud(target, path, currentFolderId)
    }
}
