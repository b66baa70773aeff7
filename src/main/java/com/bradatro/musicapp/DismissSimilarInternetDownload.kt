/*
 * No-argument callback that calls dismissSimilarInternetDownload on the held view model.
 */
package com.bradatro.musicapp

internal class DismissSimilarInternetDownload(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.dismissSimilarInternetDownload()
    }
}
