package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * What a download of an internet item left: the library track, if any, and whether it was already there.
 */
internal data class InternetDownloadOutcome(
    val track: MusicTrack?,
    val alreadyDownloaded: Boolean
)
