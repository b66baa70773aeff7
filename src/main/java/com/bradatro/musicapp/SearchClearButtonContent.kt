/*
 * Draws the tagged clear button, which resets the search query to an empty string when tapped.
 */
package com.bradatro.musicapp

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class SearchClearButtonContent(
    private val onQuery: (String) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on onQuery, so the click lambda is rebuilt only when the callback changes.
        val onClick = remember(onQuery) { { onQuery("") } }
        IconButton(
            onClick = onClick,
            modifier = Modifier.testTag("search_clear")
        ) {
            searchClearIconContent()
        }
    }
}
