/*
 * Opens the Application destination and then triggers the update check, so navigation is always
 * requested before the check.
 */
package com.bradatro.musicapp

internal class GeneralSettingsHubOpenApplicationAndCheck(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
    private val onCheckUpdate: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Application)
        onCheckUpdate()
    }
}
