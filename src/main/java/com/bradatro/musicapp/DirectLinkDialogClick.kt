/*
 * Click handler that shows the direct-link dialog, first emptying its URL state and calling
 * onClearInternetLink when shouldResetDirectLinkDialog returns true for the given downloading
 * URLs.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class DirectLinkDialogClick(
    private val onlineDownloadingUrls: Set<String>,
    private val onClearInternetLink: () -> Unit,
    private val directLinkUrlDelegate: MutableState<String>,
    private val showDirectLinkDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (shouldResetDirectLinkDialog(onlineDownloadingUrls)) {
            directLinkUrlDelegate.value =
                ""
            onClearInternetLink()
        }
        // Set on every click, whether or not the reset ran.
        showDirectLinkDialogDelegate.value = true
    }
}
