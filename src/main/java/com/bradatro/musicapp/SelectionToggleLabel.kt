/*
 * Labels the select-all button from the shared selection. The check is by count alone, so it
 * matches the test in the reset action.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicInternetItem

internal class SelectionToggleLabel(
    private val resolutionItems: List<MusicInternetItem>,
    private val selectedUrls: MutableState<Set<String>>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        // When the selected count equals the item count, the clear wording is shown; otherwise the
        // select-all wording is shown.
        Text(
            if (selectedUrls.value.size == resolutionItems.size) "Ninguna" else "Todas",
        )
    }
}
