/*
 * Binds one track to a download-request callback and forwards it each time the handler is invoked.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class RequestDownloadAction(
    private val onRequestDownload: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onRequestDownload(track)
    }
}
