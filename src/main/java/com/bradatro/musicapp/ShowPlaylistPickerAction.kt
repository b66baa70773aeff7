/*
 * Action that opens the playlist picker by setting its shared visibility state to true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class ShowPlaylistPickerAction(private val showPlaylistPicker: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showPlaylistPicker.value = true
    }
}
