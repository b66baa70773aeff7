/*
 * Clear button for the admin user search: it reads the shared query and, when clicked, empties it
 * through ClearAdminUserSearch.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Trailing icon of the user search field; shown only while there is a query.
internal class AdminUserSearchClearButton(
    private val adminUserSearch: MutableState<String>,
) {
    @Composable
    fun invoke() {
        // Text made only of spaces also hides the button, and clearing sets the value to empty, so
        // the button disappears on the next recomposition.
        if (adminUserSearch.value.isNotBlank()) {
            IconButton(onClick = remember(adminUserSearch) { ClearAdminUserSearch(adminUserSearch) }) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = "Limpiar búsqueda")
            }
        }
    }
}
