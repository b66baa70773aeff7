/*
 * Shows the length of the shared playlist name against the 80-character cap, updating as the name
 * changes.
 */
package com.bradatro.musicapp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PlaylistNameCounter(
    private val playlistName: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(
    ) {
        // For example, a 12-character name displays as 12/80.
        Text("${playlistName.value.length}/80")
    }
}
