package com.bradatro.musicapp

import kotlin.jvm.internal.Lambda

internal class SetVideoModeOnAction(private val onToggleVideoMode: (Boolean) -> Unit) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Passes a fixed true, the counterpart of SetVideoModeOffAction's false.
        onToggleVideoMode(true)
    }
}
