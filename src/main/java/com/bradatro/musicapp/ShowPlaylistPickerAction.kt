package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ShowPlaylistPickerAction(private val showPlaylistPicker: MutableState<Boolean>) :
    Lambda<Unit>(0), () -> Unit {
    /**
     * Sets the picker flag true; this action never clears it.
     */
    override fun invoke() {
        showPlaylistPicker.value = true
    }
}
