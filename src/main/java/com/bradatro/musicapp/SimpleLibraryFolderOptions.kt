package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

// Distinct, non-blank normalized folder paths in sorted order.
internal suspend fun List<MusicTrack>.simpleLibraryFolderOptions(): List<String> =
    asSequence().map(FolderPathMapper).filter(NonBlankFolderFilter).toSet().sorted()
