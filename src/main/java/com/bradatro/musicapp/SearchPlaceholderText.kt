/*
 * Composable placeholder for the search field. It picks one of two labels from the shared metadata
 * search flag, so it changes as soon as the toggle flips.
 */
package com.bradatro.musicapp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchPlaceholderText(
    private val metadataSearchEnabledDelegate: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (metadataSearchEnabledDelegate.value) {
                "Buscar solo por etiquetas"
            } else {
                "Buscar en biblioteca"
            }
        )
    }
}
