/*
 * Click handler that forwards the Account settings destination to the supplied navigation
 * callback.
 */
package com.bradatro.musicapp

internal class GeneralSettingsHubOpenAccount(
    private val onOpen: (GeneralSettingsDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(GeneralSettingsDestination.Account)
    }
}
