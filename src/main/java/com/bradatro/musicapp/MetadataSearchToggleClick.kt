/*
 * Click handler that flips the metadata search flag and, only when that turns it on, also resets
 * the search scope to the library.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class MetadataSearchToggleClick(
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val metadataSearchEnabledDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        metadataSearchEnabledDelegate.value =
            metadataSearchEnabledDelegate.value == false
        if (metadataSearchEnabledDelegate.value) {
            onToggleSearchOnline(false)
        }
    }
}
