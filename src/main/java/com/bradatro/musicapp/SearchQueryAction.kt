/*
 * Binds a fixed query string to a search callback as a no-argument action.
 */
package com.bradatro.musicapp

private class SearchQueryAction(
    private val onSearch: (String) -> Unit,
    private val query: String
) : () -> Unit {
    override fun invoke() {
        return onSearch(query)
    }
}
