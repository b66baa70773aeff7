/*
 * Click handler that sets the search scope to the library by passing false.
 */
package com.bradatro.musicapp

internal class LibraryScopeClick(
    private val onToggleSearchOnline: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onToggleSearchOnline(false)
    }
}
