/*
 * Groups a titled track or playlist with its items, an item count and a truncated flag.
 */
package com.bradatro.musicapp.data

data class MusicInternetResolution(
    val kind: String,
    val title: String,
    val webpageUrl: String,
    val itemCount: Int,
    val truncated: Boolean,
    val items: List<MusicInternetItem>
) {
    val isPlaylist: Boolean get() = kind.equals("playlist", ignoreCase = true)
}
