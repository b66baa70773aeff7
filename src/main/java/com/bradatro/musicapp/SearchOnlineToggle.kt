/*
 * Requests the opposite of the search-online flag captured when this instance was constructed.
 */
package com.bradatro.musicapp

private class SearchOnlineToggle(
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val searchOnlineEnabled: Boolean
) : () -> Unit {
    override fun invoke() {
        onToggleSearchOnline(!searchOnlineEnabled)
    }
}
