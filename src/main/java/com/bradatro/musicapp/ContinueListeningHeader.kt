/*
 * Shows a lazy-list section header with a fixed Spanish title and the featured track's display
 * subtitle.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

@Composable
internal fun LazyItemScope.ContinueListeningHeader(featuredTrack: MusicTrack) {
    SectionHeader(
        "Continúa escuchando",
        featuredTrack.displaySubtitle
    )
}
