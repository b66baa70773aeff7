/*
 * Callback that empties the shared admin user search text, which hides the clear button.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class ClearAdminUserSearch(
    private val adminUserSearch: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        adminUserSearch.value = ""
    }
}
