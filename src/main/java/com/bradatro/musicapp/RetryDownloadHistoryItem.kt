/*
 * Callback that takes a MusicDownloadHistoryItem and hands it unchanged to
 * retryDownloadHistoryItem on the held view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDownloadHistoryItem

internal class RetryDownloadHistoryItem(private val receiver: AppViewModel) : (MusicDownloadHistoryItem) -> Unit {
    override fun invoke(p1: MusicDownloadHistoryItem) {
        receiver.retryDownloadHistoryItem(p1)
    }
}
