/*
 * Holds one search result and derives display text and an identity key from it, falling back
 * through its fields whenever one is blank.
 */
package com.bradatro.musicapp.data

data class InternetSearchCandidate(
    val provider: String = "youtube",
    val query: String = "",
    val title: String,
    val artist: String = "",
    val uploader: String = "",
    val durationS: Int = 0,
    val videoId: String = "",
    val thumbnailUrl: String = "",
    val webpageUrl: String,
    val audioUrl: String = "",
    val filenameSuggestion: String = "",
) {
    /**
     * The key prefers webpageUrl, then audioUrl, then joins the non-blank text fields with "|", so
     * provider "youtube" and title "Song" give "youtube|Song".
     */
    val stableId: String
        get() = webpageUrl.ifBlank {
            audioUrl.ifBlank {
                listOf(provider, query, title, artist, uploader).filter { it.isNotBlank() }.joinToString("|")
            }
        }

    val displayTitle: String
        get() = title.ifBlank { filenameSuggestion.ifBlank { webpageUrl } }

    val displaySubtitle: String
        get() = listOf(artist, uploader).filter { it.isNotBlank() }.joinToString(" - ").ifBlank { provider.uppercase() }

    /**
     * For example, 125 seconds gives "2:05", and zero or a negative value gives an empty label.
     */
    val durationLabel: String
        get() = if (durationS <= 0) "" else "%d:%02d".format(durationS / 60, durationS % 60)
}
