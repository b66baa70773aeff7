package com.bradatro.musicapp

/**
 * Click handler that always opens the Email destination through onOpen.
 */
private class AdminServerHubEmailOpen(
    private val onOpen: (AdminServerDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(AdminServerDestination.Email)
    }
}
