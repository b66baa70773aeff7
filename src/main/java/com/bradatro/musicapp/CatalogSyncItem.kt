/*
 * Renders a grid cell showing catalog sync progress, passing the sync phase, its message and the
 * total number of base tracks to CatalogSyncNotice.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

@Composable
internal fun LazyGridItemScope.CatalogSyncItem(
    catalogSyncPhase: CatalogSyncPhase,
    catalogSyncMessage: String,
    baseTracks: List<MusicTrack>
) {
    CatalogSyncNotice(
        phase = catalogSyncPhase,
        message = catalogSyncMessage,
        itemCount = baseTracks.size
    )
}
