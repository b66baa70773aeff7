/*
 * No-argument callback that calls confirmSimilarInternetDownload on the held view model.
 */
package com.bradatro.musicapp

internal class ConfirmSimilarInternetDownload(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.confirmSimilarInternetDownload()
    }
}
