/*
 * Wraps the view model's load-more for online results as a callback.
 */
package com.bradatro.musicapp

internal class LoadMoreOnlineResultsAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreOnlineResults()
    }
}
