/*
 * Composable trailing content for the library search field. The metadata-search toggle button is
 * always shown, and a clear button is added only while the query has non-blank text. Click
 * handlers are wrapped in remember, so the same instance is reused across recompositions until
 * their keys change. The toggle, its icon and the placeholder all read
 * metadataSearchEnabledDelegate, so they reflect the same flag.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class SearchRowContent(
    private val metadataSearchEnabledDelegate: MutableState<Boolean>,
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val query: String,
    private val onQuery: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(
                onClick = remember(metadataSearchEnabledDelegate, onToggleSearchOnline) {
                    MetadataSearchToggleClick(onToggleSearchOnline, metadataSearchEnabledDelegate)
                },
                modifier = Modifier.testTag("library_metadata_search_shortcut"),
                content = { MetadataSearchIcon(metadataSearchEnabledDelegate)() }
            )
            // A query of only spaces, such as "  ", counts as blank and hides the clear button.
            if (query.isNotBlank()) {
                IconButton(
                    onClick = remember(onQuery) { ClearQueryClick(onQuery) },
                    modifier = Modifier.testTag("library_search_clear")
                ) {
                    Icon(
                        imageVector =
                            Icons.Outlined.Close,
                        contentDescription =
                            "Borrar búsqueda"
                    )
                }
            }
        }
    }
}
