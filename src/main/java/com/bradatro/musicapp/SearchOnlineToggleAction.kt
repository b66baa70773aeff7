/*
 * Callback that asks for the opposite of the searchOnlineEnabled value captured at construction.
 * For example, true gives onToggleSearchOnline(false).
 */
package com.bradatro.musicapp

private class SearchOnlineToggleAction(
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val searchOnlineEnabled: Boolean,
) : () -> Unit {
    override fun invoke() {
        onToggleSearchOnline(!searchOnlineEnabled)
    }
}
