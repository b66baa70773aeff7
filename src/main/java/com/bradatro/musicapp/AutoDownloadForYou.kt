/*
 * Wraps the view model as a no-argument callback that calls autoDownloadForYou.
 */
package com.bradatro.musicapp

internal class AutoDownloadForYou(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.autoDownloadForYou()
    }
}
