/*
 * Sends a URL string unchanged to the view model for resolution.
 */
package com.bradatro.musicapp

internal class ResolveInternetLinkAction(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(url: String) {
        viewModel.resolveInternetLink(url)
    }
}
