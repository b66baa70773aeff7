/*
 * Forwards an on/off supervisor flag unchanged to the view model.
 */
package com.bradatro.musicapp

internal class CodexSupervisorToggle(
    private val viewModel: AppViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setCodexSupervisorEnabled(enabled)
}
