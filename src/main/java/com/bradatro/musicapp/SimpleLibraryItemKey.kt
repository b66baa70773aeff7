package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal object SimpleLibraryItemKey : Function1<MusicTrack, Any?> {
    override fun invoke(track: MusicTrack): Any? {
        // The grid key is the track id. Compose rejects duplicate keys, so ids must be unique
        // within filteredTracks.
        return track.id
    }
}
