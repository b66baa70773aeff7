/*
 * Renders one upload status as a tinted card whose phase picks both the title and whether the tint
 * comes from the error or the primary colour. Name and message lines appear only when non-blank,
 * and a progress bar only while the status is active: determinate when a positive total is known,
 * indeterminate otherwise. The close button exists only when the caller supplies onComplete.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.upload.MusicUploadPhase
import com.bradatro.musicapp.upload.MusicUploadStatus

/** The upload's last stored status (as the worker writes it); a finished one can be closed. */
@Composable
internal fun MusicUploadStatusCard(status: MusicUploadStatus, onComplete: (() -> Unit)?) {
    // Only FAILED switches the tint to the error colour; every other phase, WAITING_NETWORK
    // included, uses primary.
    val failed = status.phase == MusicUploadPhase.FAILED
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = (if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary).copy(alpha = 0.12f),
        modifier = Modifier.fillMaxWidth().testTag("settings_music_upload_status"),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            val title = when (status.phase) {
                MusicUploadPhase.QUEUED -> "Subida en cola"
                MusicUploadPhase.UPLOADING -> "Subiendo música al servidor"
                MusicUploadPhase.WAITING_NETWORK -> "Subida pausada por conexión"
                MusicUploadPhase.COMPLETED -> "Música subida"
                MusicUploadPhase.FAILED -> "No se pudo subir la música"
            }
            Text(title, style = MaterialTheme.typography.titleSmall)
            if (status.name.isNotBlank()) Text(status.name, style = MaterialTheme.typography.bodySmall)
            if (status.message.isNotBlank()) Text(status.message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (status.active && status.total > 0L) {
                // bytes is capped at total so the bar never passes full: 250 of 1000 gives 0.25,
                // while 1200 of 1000 gives 1.0; the total > 0 check above keeps this from dividing
                // by zero.
                val fraction = status.bytes.coerceAtMost(status.total).toFloat() / status.total
                // remember keyed on fraction reruns musicUploadFraction only when the fraction
                // itself changes.
                LinearProgressIndicator(progress = remember(fraction) { musicUploadFraction(fraction) }, modifier = Modifier.fillMaxWidth())
            } else if (status.active) {
                // An active upload with a total of 0 or less gets an indeterminate bar; an
                // inactive one gets no bar at all.
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // Whether the card can be closed is decided entirely by the caller, through onComplete
            // being null or not.
            if (onComplete != null) {
                TextButton(onClick = onComplete, modifier = Modifier.testTag("settings_music_upload_done")) { Text("Cerrar") }
            }
        }
    }
}
