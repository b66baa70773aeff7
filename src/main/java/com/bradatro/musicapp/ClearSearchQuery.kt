/*
 * Sends an empty string to the query callback, clearing the search.
 */
package com.bradatro.musicapp

private class ClearSearchQuery(
    private val onQuery: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onQuery("")
    }
}
