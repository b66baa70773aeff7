package com.bradatro.musicapp

import kotlin.jvm.internal.Lambda

internal class SetVideoModeOffAction(private val onToggleVideoMode: (Boolean) -> Unit) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Passes a fixed false instead of negating state, unlike ToggleFavoritesAction.
        onToggleVideoMode(false)
    }
}
