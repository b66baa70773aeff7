package com.bradatro.musicapp

import kotlin.jvm.internal.Lambda

internal class ToggleDownloadedAction(
    private val onToggleDownloaded: (Boolean) -> Unit,
    private val state: AppUiState
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Reads onlyDownloaded at invoke time and requests the opposite value.
        onToggleDownloaded(!state.onlyDownloaded)
    }
}
