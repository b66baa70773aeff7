/*
 * Click handler that clears the search query by sending an empty string.
 */
package com.bradatro.musicapp

internal class ClearQueryClick(
    private val onQuery: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onQuery("")
    }
}
