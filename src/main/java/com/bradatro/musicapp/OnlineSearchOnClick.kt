package com.bradatro.musicapp

internal class OnlineSearchOnClick(
    private val onToggleSearchOnline: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Always passes true, so repeated taps keep online search on.
        onToggleSearchOnline(true)
    }
}
