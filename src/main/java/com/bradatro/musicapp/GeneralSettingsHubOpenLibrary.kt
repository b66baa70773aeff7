/*
 * Click handler that forwards the Library settings destination to the supplied navigation
 * callback.
 */
package com.bradatro.musicapp

internal class GeneralSettingsHubOpenLibrary(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Library)
    }
}
