/*
 * Bundles an online item with video and play-after-download flags and a list of matches.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem

data class PendingSimilarDownload(
    val item: MusicInternetItem,
    val withVideo: Boolean,
    val playAfterDownload: Boolean,
    val matches: List<String>
)
