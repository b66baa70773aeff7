/*
 * Close icon button that empties the search text when tapped.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
private fun SearchHeaderClearButton(onQuery: (String) -> Unit) {
    // Clearing works by sending an empty string through onQuery. The search_clear tag lets UI
    // tests find this button, since the icon has no content description.
    IconButton(
        onClick = {
            onQuery("")
        },
        modifier = Modifier.testTag("search_clear"),
        content = {
            Icon(Icons.Filled.Close, contentDescription = null)
        }
    )
}
