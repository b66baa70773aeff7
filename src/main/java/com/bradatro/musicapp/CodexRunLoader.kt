package com.bradatro.musicapp

/**
 * Loads one run by name; the name is passed through without checks.
 */
internal class CodexRunLoader(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(runName: String) = viewModel.loadCodexRun(runName)
}
