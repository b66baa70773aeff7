package com.bradatro.musicapp

/**
 * Loads one run by id; the id is passed through without checks.
 */
internal class CodexRunLoader(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(runId: String) = viewModel.loadCodexRun(runId)
}
