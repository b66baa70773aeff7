/*
 * Turns clearing the internet link resolution into a no-argument callback.
 */
package com.bradatro.musicapp

internal class ClearInternetLinkResolutionAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearInternetLinkResolution()
    }
}
