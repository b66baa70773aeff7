/*
 * Composable slot for a Row-based menu entry that renders the given label string as plain Text.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class GeneralSettingsMenuEntryLabel(
    private val quickLabel: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(quickLabel)
    }
}
