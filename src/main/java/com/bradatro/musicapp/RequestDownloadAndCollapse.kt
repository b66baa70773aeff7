/*
 * Hands the whole track to the download-request callback, then runs the collapse callback, so the
 * request is issued before the menu closes.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private class RequestDownloadAndCollapse(
    private val onRequestDownload: (MusicTrack) -> Unit,
    private val track: MusicTrack,
    private val collapseActions: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onRequestDownload(track)
        collapseActions()
    }
}
