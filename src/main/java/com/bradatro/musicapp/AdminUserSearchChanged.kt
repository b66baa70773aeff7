/*
 * Callback that copies each new search text into the shared admin user search state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class AdminUserSearchChanged(
    private val adminUserSearch: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        adminUserSearch.value = it
    }
}
