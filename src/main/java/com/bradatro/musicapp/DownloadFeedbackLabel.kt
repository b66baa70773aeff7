/*
 * Renders a download button label: a small spinner while running, otherwise an icon, then a
 * caption chosen from the feedback state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.DownloadDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DownloadFeedbackLabel(
    downloadRunning: Boolean,
    downloadFeedback: InternetActionFeedback?
) {
    // The spinner depends only on downloadRunning and not on the feedback state.
    if (downloadRunning) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        Icon(
            imageVector = if (downloadFeedback?.state == InternetActionState.Success) {
                Icons.Outlined.DownloadDone
            } else {
                Icons.Outlined.Download
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
    Spacer(Modifier.width(8.dp))
    Text(
        text = when (downloadFeedback?.state) {
            // Success and Running use the feedback's own message and fall back to a default only
            // when it is null. Error ignores any message. Null feedback or any other state shows
            // "Descargar".
            InternetActionState.Success -> downloadFeedback.message ?: "En cola con IA"
            InternetActionState.Running -> downloadFeedback.message ?: "Descargando con IA"
            InternetActionState.Error -> "Reintentar descarga"
            else -> "Descargar"
        }
    )
}
