/*
 * Checked-change handler that adds or removes one source key according to the given value.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class SourceToggleChange(
    private val sourceUrl: String,
    private val selectedUrls: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(
        checked: Boolean,
    ) {
        // Repeated calls with the same value leave the set unchanged.
        selectedUrls.value = if (checked) selectedUrls.value + sourceUrl else selectedUrls.value - sourceUrl
    }
}
