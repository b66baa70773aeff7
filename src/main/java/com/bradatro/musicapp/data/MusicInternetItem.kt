/*
 * Holds one internet search result, a track or a playlist, and derives a playlist flag and a
 * display duration from its fields.
 */
package com.bradatro.musicapp.data

data class MusicInternetItem(
    val title: String,
    val artist: String,
    val provider: String,
    val webpageUrl: String,
    val filenameSuggestion: String,
    val videoId: String,
    val thumbnailUrl: String = "",
    val durationS: Int = 0,
    val kind: String = "track",
    val playlistId: String = "",
    val itemCount: Int = 0
) {
    val isPlaylist: Boolean get() = kind.equals("playlist", ignoreCase = true)

    val durationLabel: String
        get() {
            if (durationS <= 0) return ""
            // Minutes are not wrapped into hours, so 125 seconds gives "2:05" and 3725 gives
            // "62:05".
            return String.format("%d:%02d", durationS / 60, durationS % 60)
        }
}
