/*
 * Renders the body of the floating bug-report panel as a column: two fixed notice texts, an error
 * or status line from the session, and a row of three equal-width buttons for screenshot, video
 * recording and finishing. It keeps no state of its own. It reads the session and recording state
 * passed in and reports each click through its callback, so the caller does the actual capture,
 * recording and finish work. Because it is an extension on AnimatedVisibilityScope, it can only be
 * called inside an animated visibility block.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.BugReportFloatingPanelContent(
    session: BugReportSessionState,
    isBusy: Boolean,
    onScreenshot: () -> Unit,
    recording: BugRecordingState,
    isRecording: Boolean,
    onToggleRecording: () -> Unit,
    onFinish: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "Desde ahora guardamos eventos técnicos de MSO Music. Reproduce el problema y, al terminar, pulsa Finalizar. Tú eliges qué captura o vídeo enviar.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "El vídeo no incluye audio y se detiene a los 60 s. No grabamos contraseñas, cookies ni tokens.",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall,
        )
        // An error takes priority: when one is set it is shown in the error colour, and the status
        // message below is hidden, so at most one of the two lines appears.
        session.error?.let { error -> Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        // The status line is tagged for UI tests and clipped to two lines with an ellipsis.
        if (session.error == null && session.message != null) Text(
            session.message,
            modifier = Modifier.testTag("bug_report_status"),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Each button gets weight(1f), so the three split the row width equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Disabled while a screenshot is being taken or the caller reports busy; the content
            // gets whether a screenshot path exists and whether capture is running, along with the
            // idle and ready labels.
            FilledTonalButton(
                onClick = onScreenshot,
                enabled = !session.capturingScreenshot && !isBusy,
                contentPadding = ButtonDefaults.ButtonWithIconContentPadding,
                modifier = Modifier
                    .weight(1f)
                    .testTag("bug_report_capture"),
            ) { BugReportButtonContent(Icons.Filled.PhotoCamera, session.screenshotPath != null, session.capturingScreenshot, "Captura", "Captura lista") }
            // Stays enabled while recording so the same button can stop it, but not while
            // recording is Stopping or a screenshot is being taken; isBusy is not checked here.
            FilledTonalButton(
                onClick = onToggleRecording,
                enabled = !session.capturingScreenshot && recording.status != BugRecordingStatus.Stopping,
                colors = if (isRecording) ButtonDefaults.filledTonalButtonColors(containerColor = MaterialTheme.colorScheme.errorContainer, contentColor = MaterialTheme.colorScheme.onErrorContainer) else ButtonDefaults.filledTonalButtonColors(),
                contentPadding = ButtonDefaults.ButtonWithIconContentPadding,
                modifier = Modifier
                    .weight(1f)
                    .testTag("bug_report_record"),
            ) { BugReportButtonContent(Icons.Filled.RadioButtonChecked, false, false, if (isRecording) "Grabando 60 s" else "Vídeo 60 s", if (isRecording) "Grabando 60 s" else "Vídeo 60 s") }
            // Finish is blocked only during a screenshot capture, not by isBusy or recording
            // state.
            Button(
                onClick = onFinish,
                enabled = !session.capturingScreenshot,
                contentPadding = ButtonDefaults.ButtonWithIconContentPadding,
                modifier = Modifier
                    .weight(1f)
                    .testTag("bug_report_finish"),
            ) { BugReportButtonContent(Icons.Filled.BugReport, false, false, "Finalizar", "Finalizar") }
        }
    }
}
