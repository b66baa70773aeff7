package com.bradatro.musicapp

/**
 * Opens Application without an update check, unlike the AndCheck variant.
 */
private class GeneralSettingsHubOpenApplication(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Application)
    }
}
