/*
 * Exposes the view model's base-URL update as a plain string callback.
 */
package com.bradatro.musicapp

internal fun updateBaseUrlHandler(viewModel: AppViewModel): (String) -> Unit {
    return viewModel::updateBaseUrl
}
