/*
 * Click handler that switches the search scope to online by passing true.
 */
package com.bradatro.musicapp

internal class InternetScopeClick(
    private val onToggleSearchOnline: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onToggleSearchOnline(true)
    }
}
