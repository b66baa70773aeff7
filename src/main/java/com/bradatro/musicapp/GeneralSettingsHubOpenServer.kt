/*
 * Click handler that forwards the Server settings destination to the supplied navigation callback.
 */
package com.bradatro.musicapp

internal class GeneralSettingsHubOpenServer(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Server)
    }
}
