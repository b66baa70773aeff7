/*
 * Lazy-list item that draws the duplicates card. It wraps DuplicatesContent in a rounded, slightly
 * translucent surface and hands it the state and the scan, similar-toggle and keep-rule callbacks
 * unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlin.Unit

internal class DuplicatesItem(
    private val state: AppUiState,
    private val onScanDuplicates: () -> Unit,
    private val onToggleSimilar: (Boolean) -> Unit,
    private val onKeepRule: (DupKeepRule) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Alpha 0.9 lets what lies behind show faintly. The 22 dp corners and 2 dp tonal elevation
        // match both folder cards.
        Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), tonalElevation = 2.dp) {
            DuplicatesContent(state, onScanDuplicates, onToggleSimilar, onKeepRule)
        }
    }
}
