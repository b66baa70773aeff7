/*
 * Lazy-list item that draws the public folders card. It wraps FoldersListContent in the same
 * rounded, translucent surface and forwards state with the load, toggle, select-all and clear
 * callbacks.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlin.Unit

internal class PublicFoldersItem(
    private val state: AppUiState,
    private val onLoadFolders: () -> Unit,
    private val onToggleFolder: (Int, Boolean) -> Unit,
    private val onSelectAll: () -> Unit,
    private val onClearFolders: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), tonalElevation = 2.dp) {
            // This class only holds the callbacks. Loading, toggling, selecting or clearing
            // happens only when FoldersListContent invokes them, not when the item is built.
            FoldersListContent(state, onLoadFolders, onToggleFolder, onSelectAll, onClearFolders)
        }
    }
}
