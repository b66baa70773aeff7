/*
 * Boolean callback that forwards its flag to loadDownloadHistory on the view model.
 */
package com.bradatro.musicapp

internal class LoadDownloadHistory(private val receiver: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        receiver.loadDownloadHistory(p1)
    }
}
