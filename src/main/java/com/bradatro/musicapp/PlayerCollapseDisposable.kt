/*
 * When its Compose effect is disposed, reports a collapse progress of zero to the callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.DisposableEffectResult

internal class PlayerCollapseDisposable(
    private val onPlayerCollapseProgress: (Float) -> Unit,
) : DisposableEffectResult {

    override fun dispose() {
        onPlayerCollapseProgress(0f)
    }
}
