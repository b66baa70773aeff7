/*
 * Key selector that maps a track to its id, returned typed as Any?.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private object HiddenLibraryTrackIdSelector : (MusicTrack) -> Any? {
    override fun invoke(it: MusicTrack): Any? = it.id
}
