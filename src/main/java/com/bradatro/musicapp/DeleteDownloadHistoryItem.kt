/*
 * Callback that takes a MusicDownloadHistoryItem and hands it unchanged to
 * deleteDownloadHistoryItem on the held view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDownloadHistoryItem

internal class DeleteDownloadHistoryItem(private val receiver: AppViewModel) : (MusicDownloadHistoryItem) -> Unit {
    override fun invoke(p1: MusicDownloadHistoryItem) {
        receiver.deleteDownloadHistoryItem(p1)
    }
}
