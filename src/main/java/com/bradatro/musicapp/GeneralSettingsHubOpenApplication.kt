/*
 * Click handler that forwards the Application settings destination to the supplied navigation
 * callback.
 */
package com.bradatro.musicapp

internal class GeneralSettingsHubOpenApplication(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Application)
    }
}
