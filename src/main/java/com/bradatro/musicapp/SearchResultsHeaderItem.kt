/*
 * Shows the Resultados section header with a count of the filtered tracks. For example, three
 * tracks give "3 pistas".
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

@Composable
private fun LazyItemScope.SearchResultsHeaderItem(filtered: List<MusicTrack>) {
    SectionHeader("Resultados", "${filtered.size} pistas")
}
