/*
 * Adapts the view model's dashboard load into a zero-argument function value.
 */
package com.bradatro.musicapp

internal class CodexDashboardLoader(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() = viewModel.loadCodexDashboard()
}
