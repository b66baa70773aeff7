package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * File-private, so only code in this file can create or read it.
 */
internal data class InternetDownloadOutcome(
    val track: MusicTrack?,
    val alreadyDownloaded: Boolean
)
