package com.bradatro.musicapp

internal fun metadataFromFilenameStem(filenameStem: String): FilenameMetadata {
    // Underscores count as spaces, so "My_Band  -_Song" becomes "My Band - Song".
    val cleanStem = filenameStem
        .trim()
        .replace(Regex("[_\\s]+"), " ")
        .replace(Regex("\\s+"), " ")
    // "Artist - Title" (hyphen, en dash or em dash) splits into artist and title
    val parts = cleanStem.split(Regex("\\s+[-–—]\\s+"), limit = 2)
    // Dashes without spaces on both sides never split, so "Jay-Z" stays in the title.
    return if (parts.size == 2 && parts[0].isNotBlank() && parts[1].isNotBlank()) {
        FilenameMetadata(
            title = parts[1].trim(),
            artist = parts[0].trim()
        )
    } else {
        FilenameMetadata(title = cleanStem, artist = "")
    }
}
