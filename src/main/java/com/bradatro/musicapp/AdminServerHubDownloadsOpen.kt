/*
 * Zero-argument click handler that forwards the Downloads destination to the open callback.
 */
package com.bradatro.musicapp

internal class AdminServerHubDownloadsOpen(
    private val onOpen: (AdminServerDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(AdminServerDestination.Downloads)
    }
}
