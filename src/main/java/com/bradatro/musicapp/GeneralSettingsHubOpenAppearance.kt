package com.bradatro.musicapp

/**
 * Opens Appearance; behaves exactly like GeneralSettingsHubThemeShortcut.
 */
internal class GeneralSettingsHubOpenAppearance(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Appearance)
    }
}
