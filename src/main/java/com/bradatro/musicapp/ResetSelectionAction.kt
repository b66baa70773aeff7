/*
 * Select-all or clear-all action over the resolved link items, writing the shared set of selected
 * keys.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicInternetItem

private class ResetSelectionAction(
    private val resolutionItems: List<MusicInternetItem>,
    private val selectedUrls: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke(
    ) {
        // Only sizes are compared: 3 selected out of 3 items clears the set. Otherwise every
        // item's identity is selected, or its trimmed page URL when the identity is blank.
        selectedUrls.value = if (selectedUrls.value.size == resolutionItems.size) emptySet() else resolutionItems
            .map { item -> internetSourceIdentity(item).ifBlank { item.webpageUrl.trim() } }.toSet()
    }
}
