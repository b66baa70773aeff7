/*
 * Shortcut handler that sends the Appearance destination to the navigation callback, the same call
 * GeneralSettingsHubOpenAppearance makes.
 */
package com.bradatro.musicapp

internal class GeneralSettingsHubThemeShortcut(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Appearance)
    }
}
