/*
 * Renders the video button content from a single recording flag, switching icon and label together
 * so the two always match.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.StopCircle
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class FloatingPanelVideoButtonLabel(private val isRecording: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // While recording it shows a stop icon, and otherwise a camera icon; both are 18dp with no
        // content description.
        Icon(if (isRecording) Icons.Outlined.StopCircle else Icons.Outlined.Videocam, null, Modifier.size(18.dp))
        // The label reads "Parar" while recording and "Grabar" otherwise.
        Spacer(Modifier.width(5.dp)); Text(if (isRecording) "Parar" else "Grabar")
    }
}
