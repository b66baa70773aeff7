/*
 * Click handler that flips the membership of one source key in the shared selection.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class SourceToggleAction(
    private val sourceUrl: String,
    private val selectedUrls: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke(
    ) {
        // A key that is present is removed and an absent one is added, with a new set assigned
        // each time.
        selectedUrls.value = if (sourceUrl in selectedUrls.value) selectedUrls.value - sourceUrl else selectedUrls.value + sourceUrl
    }
}
