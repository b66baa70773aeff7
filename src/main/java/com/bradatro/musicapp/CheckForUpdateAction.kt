/*
 * Wraps the view model's update check as a no-argument callback.
 */
package com.bradatro.musicapp

internal class CheckForUpdateAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.checkForUpdate()
    }
}
