package com.bradatro.musicapp

/**
 * Delegates installUpdate with no arguments; checking is done by CheckForUpdateAction.
 */
private class InstallUpdateAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.installUpdate()
    }
}
