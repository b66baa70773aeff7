/*
 * Maps a track to its normalized folder path, as used when collecting folder options.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal object FolderPathMapper : (MusicTrack) -> String {

    override fun invoke(track: MusicTrack): String = track.folder.normalizeFolderPath()
}
