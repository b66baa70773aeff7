/*
 * Shows a floating bug-report assistant over the app while a report session is active, plus a
 * finish dialog where the user writes a description, picks attachments and sends the report.
 * Session and recording data come from two StateFlows, BugReportSessionStore.state and
 * BugRecordingController.state, collected as Compose state. UI callbacks write back through the
 * store, the controller and BugRecordingService. Upload progress and the actual submit come from
 * the caller through uploadState and onSubmit. Video needs system screen-capture consent, so the
 * order is: prepare a file, mark the recording as starting, launch the consent intent, then start
 * the service or fall back to idle in the result callback. Finishing stops any running recording
 * before the dialog opens, and sending stays disabled until the video is no longer recording,
 * starting or stopping.
 */
package com.bradatro.musicapp.bugreport

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.BugReportUploadUiState
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the overlay panel and the finish dialog for the current session. Flags that must survive
 * activity recreation use rememberSaveable; the screenshot-hiding flag is transient, so plain
 * remember is enough.
 */
@Composable
fun BugReportHost(
    activity: ComponentActivity,
    uploadState: BugReportUploadUiState,
    onSubmit: (String, String, File?, File?) -> Unit,
    onClearUploadState: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState without an initial value needs a StateFlow, so both stores always expose a
    // current value to read here.
    val session by BugReportSessionStore.state.collectAsState()
    val recording by BugRecordingController.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Saved across recreation, so a rotated screen keeps the panel minimized or expanded as the
    // user left it.
    var minimized by rememberSaveable(init = BugReportHostMinimizedState)
    var hideForScreenshot by remember { mutableStateOf(false) }
    var showFinishDialog by rememberSaveable(init = BugReportHostShowFinishDialogState)
    // Keyed on the activity so the system service is looked up again only if a different activity
    // instance is passed in.
    val mediaProjectionManager = remember(activity) {
        activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }
    val projectionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val file = recording.outputPath?.let(::File) ?: BugReportSessionStore.prepareVideo(activity)
        // Capture starts only with all three: an OK result, non-null consent data and a file. Any
        // missing piece, such as a denied prompt or a failed file preparation, takes the else
        // branch.
        if (result.resultCode == Activity.RESULT_OK && result.data != null && file != null) {
            // The non-null assertion holds because the condition above already checked
            // result.data.
            BugRecordingService.start(activity, result.resultCode, result.data!!, file)
        } else {
            // Undoes the earlier markStarting so the panel leaves its busy state, and records in
            // the session that video permission was refused.
            BugRecordingController.markIdle()
            BugReportSessionStore.videoPermissionDenied()
        }
    }

    // rememberSaveable keeps minimized and showFinishDialog across recreation, so they are reset
    // explicitly whenever the session ends. A new session then opens expanded with no dialog
    // showing.
    LaunchedEffect(session.active) {
        if (!session.active) {
            minimized = false
            hideForScreenshot = false
            showFinishDialog = false
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // The panel is composed only for an active session, and it disappears while a screenshot
        // is being captured.
        if (session.active && !hideForScreenshot) {
            BugReportFloatingPanel(
                session = session,
                recording = recording,
                minimized = minimized,
                onToggleMinimized = {
                    minimized = !minimized
                    BugReportLog.event("ui", if (minimized) "report_panel_minimized" else "report_panel_expanded")
                },
                onScreenshot = {
                    if (session.capturingScreenshot) return@BugReportFloatingPanel
                    val file = BugReportSessionStore.prepareScreenshot(activity) ?: return@BugReportFloatingPanel
                    scope.launch { hideAndCaptureScreenshot(activity, file) { hideForScreenshot = it } }
                },
                onToggleRecording = {
                    when (recording.status) {
                        // A recording that is running or still starting is stopped through the
                        // service.
                        BugRecordingStatus.Recording, BugRecordingStatus.Starting -> BugRecordingService.stop(activity)
                        // Idle and Error both allow a fresh attempt; if no video file can be
                        // prepared, the tap does nothing.
                        BugRecordingStatus.Idle, BugRecordingStatus.Error -> {
                            val file = BugReportSessionStore.prepareVideo(activity) ?: return@BugReportFloatingPanel
                            BugRecordingController.markStarting(file)
                            projectionLauncher.launch(mediaProjectionManager.createScreenCaptureIntent())
                        }
                        // Taps while a video is being saved are ignored; the panel also disables
                        // the button in that state.
                        BugRecordingStatus.Stopping -> Unit
                    }
                },
                onFinish = {
                    BugReportSessionStore.finishRequested()
                    if (recording.status == BugRecordingStatus.Recording || recording.status == BugRecordingStatus.Starting) {
                        // A running or starting recording is stopped on finish, so the dialog can
                        // wait for the video to be saved before allowing submission.
                        BugRecordingService.stop(activity)
                    }
                    showFinishDialog = true
                }
            )
        }
    }

    // The dialog depends on both flags, so ending the session hides it even if showFinishDialog is
    // still true.
    if (session.active && showFinishDialog) {
        // Discard and close-after-success both call discard on the session store and clear the
        // caller's upload state. Dismissing the dialog only hides it, leaving the session running.
        BugReportFinishDialog(
            session = session,
            recording = recording,
            uploadState = uploadState,
            onDismiss = {
                if (!uploadState.uploading && uploadState.message == null) showFinishDialog = false
            },
            onDiscard = {
                if (recording.status != BugRecordingStatus.Idle) BugRecordingService.stop(activity, true)
                BugReportSessionStore.discard(activity)
                onClearUploadState()
            },
            onSubmit = onSubmit,
            onCloseSuccess = {
                BugReportSessionStore.discard(activity)
                onClearUploadState()
            }
        )
    }
}

/**
 * Stateless panel: all state arrives as parameters and every action is reported through the
 * lambdas. It is centred at the top and at most 560dp wide.
 */
@Composable
private fun BugReportFloatingPanel(
    session: BugReportSessionState,
    recording: BugRecordingState,
    minimized: Boolean,
    onToggleMinimized: () -> Unit,
    onScreenshot: () -> Unit,
    onToggleRecording: () -> Unit,
    onFinish: () -> Unit
) {
    // Only Recording counts as active (red button, pulsing dot). Starting and Stopping count as
    // busy, which disables the video button so taps cannot overlap a transition.
    val recordingActive = recording.status == BugRecordingStatus.Recording
    val recordingBusy = recording.status == BugRecordingStatus.Starting || recording.status == BugRecordingStatus.Stopping
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // The test tag lets UI tests find the whole overlay.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 560.dp)
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .testTag("bug_report_overlay"),
            shape = RoundedCornerShape(22.dp),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.98f),
            tonalElevation = 12.dp,
            shadowElevation = 14.dp,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.50f))
        ) {
            // A horizontal gradient from the primary container to a nearly clear surface tints the
            // panel behind its contents.
            Column(
                modifier = Modifier
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f),
                                MaterialTheme.colorScheme.surface.copy(alpha = 0.20f)
                            )
                        )
                    )
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Header row: bug icon, title with recording status, and the minimize toggle. It
                // stays visible when the panel is minimized.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primary, modifier = Modifier.size(38.dp)) {
                        Icon(
                            imageVector = Icons.Outlined.BugReport,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onPrimary,
                            modifier = Modifier.padding(10.dp)
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text("Asistente de reporte", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The dot pulses only while recording; in any other status it stays a
                            // steady primary-coloured dot.
                            RecordingDot(recordingActive)
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = when (recording.status) {
                                    // recordingElapsedLabel is itself composable, so its
                                    // one-second ticking effect exists only while this Recording
                                    // branch is composed.
                                    BugRecordingStatus.Recording -> "Grabando · ${recordingElapsedLabel(recording)}"
                                    BugRecordingStatus.Starting -> "Preparando grabación…"
                                    BugRecordingStatus.Stopping -> "Guardando vídeo…"
                                    BugRecordingStatus.Error -> "Grabación detenida"
                                    BugRecordingStatus.Idle -> "Registro técnico activo"
                                },
                                modifier = Modifier.testTag("bug_report_recording_status"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                    // The arrow points down when minimized (expand) and up when expanded
                    // (minimize), and the content description follows the same state.
                    IconButton(onClick = onToggleMinimized, modifier = Modifier.testTag("bug_report_minimize")) {
                        Icon(
                            if (minimized) Icons.Rounded.KeyboardArrowDown else Icons.Rounded.KeyboardArrowUp,
                            contentDescription = if (minimized) "Expandir asistente" else "Minimizar asistente"
                        )
                    }
                }

                // Everything below the header is hidden when minimized, with the default enter and
                // exit animation.
                AnimatedVisibility(visible = !minimized) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            "El registro técnico queda capturado. Usa estos botones solo cuando tengas una prueba visual o una acción concreta que mostrar.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            AssistChip(
                                onClick = {},
                                label = { Text("Vídeo disponible desde Android 9") },
                                modifier = Modifier.testTag("bug_report_video_unsupported")
                            )
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Disabled while a screenshot is being captured; the icon is swapped
                            // for a small spinner in that state.
                            FilledTonalButton(
                                onClick = onScreenshot,
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("bug_report_screenshot"),
                                enabled = !session.capturingScreenshot
                            ) {
                                if (session.capturingScreenshot) {
                                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                                } else {
                                    Icon(Icons.Rounded.PhotoCamera, null, Modifier.size(18.dp))
                                }
                                Spacer(Modifier.width(8.dp))
                                Text(if (session.capturingScreenshot) "Capturando" else "Captura")
                            }
                            // Enabled only on API 28 or newer and when recording is not starting
                            // or stopping.
                            FilledTonalButton(
                                onClick = onToggleRecording,
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("bug_report_video"),
                                enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !recordingBusy,
                                colors = if (recordingActive) {
                                    // While recording, the button turns red with white content to
                                    // signal that tapping it stops the capture.
                                    ButtonDefaults.filledTonalButtonColors(
                                        containerColor = Color(0xFFFF5B5B),
                                        contentColor = Color.White
                                    )
                                } else {
                                    ButtonDefaults.filledTonalButtonColors()
                                }
                            ) {
                                Icon(
                                    if (recordingActive) Icons.Rounded.Stop else Icons.Rounded.Videocam,
                                    null,
                                    Modifier.size(18.dp)
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    when (recording.status) {
                                        // The label names the action a tap would take in each
                                        // status; Idle and Error both offer to start a video.
                                        BugRecordingStatus.Recording -> "Parar"
                                        BugRecordingStatus.Starting -> "Iniciando"
                                        BugRecordingStatus.Stopping -> "Guardando"
                                        BugRecordingStatus.Idle, BugRecordingStatus.Error -> "Vídeo"
                                    }
                                )
                            }
                        }
                        // Finishing is blocked only while a video is being saved. During Recording
                        // or Starting, onFinish stops the capture itself.
                        Button(
                            onClick = onFinish,
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("bug_report_finish"),
                            enabled = recording.status != BugRecordingStatus.Stopping
                        ) { Text("Terminar reporte") }
                    }
                }
            }
        }
    }
}

/**
 * Small status dot. The infinite transition runs whether or not the dot is active, but its value
 * is used only when active.
 */
@Composable
private fun RecordingDot(active: Boolean) {
    val transition = rememberInfiniteTransition(label = "bug_recording_dot")
    // Alpha goes from 0.35 to 1 over 700 ms and then reverses, so one full pulse lasts 1400 ms.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "bug_recording_alpha"
    )
    // Clipping comes before background, so the 8dp colour fill is drawn as a circle.
    Box(
        modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .alpha(if (active) alpha else 0.75f)
            .background(if (active) Color(0xFFFF5263) else MaterialTheme.colorScheme.primary)
    )
}

/**
 * Builds an elapsed-time label capped at one minute, refreshed about once per second while
 * recording.
 */
@Composable
private fun recordingElapsedLabel(recording: BugRecordingState): String {
    val startedAt = recording.startedAtElapsedMs
    // Keyed on the start time, so a new recording starts counting from the current clock instead
    // of the previous one.
    var now by remember(startedAt) { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // The loop condition reads the recording captured at launch, so it keeps ticking until this
    // effect is cancelled. A change to status or startedAt cancels it and relaunches it.
    LaunchedEffect(recording.status, startedAt) {
        while (recording.status == BugRecordingStatus.Recording) {
            now = SystemClock.elapsedRealtime()
            delay(1_000)
        }
    }
    // The difference is clamped to zero and then to 60 seconds. For example, 9,400 ms elapsed
    // gives 9 s, labelled 0:09 / 1:00; 67,500 ms gives 67, capped to 60, labelled 1:00 / 1:00; a
    // start time in the future gives 0:00.
    val seconds = ((now - recording.startedAtElapsedMs).coerceAtLeast(0L) / 1_000L).coerceAtMost(60L)
    // Minutes are seconds / 60 and seconds are padded to two digits, so 60 s becomes 1:00.
    return "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')} / 1:00"
}

/**
 * Collects the description and attachment choices, submits them, and later shows the accepted
 * result. Its mode depends on uploadState: editing, uploading, failed or accepted.
 */
@Composable
private fun BugReportFinishDialog(
    session: BugReportSessionState,
    recording: BugRecordingState,
    uploadState: BugReportUploadUiState,
    onDismiss: () -> Unit,
    onDiscard: () -> Unit,
    onSubmit: (String, String, File?, File?) -> Unit,
    onCloseSuccess: () -> Unit
) {
    // The comment state object is kept, not just its value, because the change handler, the
    // counter and the submit action each receive it.
    val commentState = rememberSaveable(init = FinishDialogCommentInitializer)
    var comment by commentState
    // Keyed on the screenshot path, so a new screenshot resets the checkbox to checked, and a null
    // path resets it to unchecked.
    val includeScreenshotState = rememberSaveable(session.screenshotPath) { mutableStateOf(session.screenshotPath != null) }
    var includeScreenshot by includeScreenshotState
    // Same rule for the video path. The effect below also re-checks it once for each new path.
    val includeVideoState = rememberSaveable(session.videoPath) { mutableStateOf(session.videoPath != null) }
    var includeVideo by includeVideoState
    // A path is offered as an attachment only if it points to an existing regular file, so a
    // missing or deleted file hides its row.
    val screenshotFile = session.screenshotPath?.let(::File)?.takeIf { it.isFile }
    val videoFile = session.videoPath?.let(::File)?.takeIf { it.isFile }
    // Any of these three statuses means the video file may not be complete yet. The dialog then
    // shows a spinner instead of the video row and disables sending.
    val videoStillFinalizing = recording.status == BugRecordingStatus.Recording ||
        recording.status == BugRecordingStatus.Starting ||
        recording.status == BugRecordingStatus.Stopping
    // Accepted means a message arrived, no upload is running and no error is set. A message
    // together with an error still counts as not accepted.
    val isAccepted = uploadState.message != null && !uploadState.uploading && uploadState.error == null

    // Marca el vídeo por defecto en cuanto la sesión tiene su ruta, una vez por ruta: al recrear
    // la actividad se conserva la elección restaurada.
    var videoDefaultPath by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(session.videoPath) {
        if (session.videoPath != null && session.videoPath != videoDefaultPath) {
            includeVideo = true
            videoDefaultPath = session.videoPath
        }
    }

    // Tapping outside or pressing back goes through onDismiss, which the host ignores while
    // uploading or once an upload message exists.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("bug_report_finish_dialog"),
        icon = { Icon(Icons.Outlined.BugReport, contentDescription = null) },
        title = { Text(if (isAccepted) "Reporte enviado" else "Preparar reporte") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 500.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                if (isAccepted) {
                    // In accepted mode the only content is the server message and, when non-blank,
                    // the report reference.
                    Text(uploadState.message ?: "")
                    if (uploadState.reportId.isNotBlank()) {
                        Text(
                            "Referencia: ${uploadState.reportId}",
                            modifier = Modifier.testTag("bug_report_reference"),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                } else {
                    Text("Describe qué esperabas y qué ocurrió. Revisa los adjuntos antes de enviarlos.", style = MaterialTheme.typography.bodySmall)
                    // Text entry is locked while uploading. The field grows from three to six
                    // lines before scrolling.
                    OutlinedTextField(
                        value = comment,
                        onValueChange = FinishDialogCommentChangeHandler(commentState),
                        modifier = Modifier.fillMaxWidth().testTag("bug_report_comment"),
                        enabled = !uploadState.uploading,
                        label = { Text("Descripción") },
                        supportingText = {
                            Row {
                            Text(
                                text = when {
                                    comment.isBlank() -> "Opcional"
                                    else -> "Gracias, esto ayuda"
                                },
                                modifier = Modifier.weight(1f)
                            )
                            // The counter object is built from the comment state and then invoked
                            // right away to draw its content inside the supporting row.
                            FinishDialogCommentCounter(commentState)()
                            }
                        },
                        singleLine = false,
                        maxLines = 6,
                        minLines = 3
                    )

                    // The sanitized log row is always checked and cannot be changed, because its
                    // handler is a no-op.
                    AttachmentRow(
                        label = "Registro técnico saneado",
                        detail = "Sin contraseñas, cookies, tokens ni consultas URL",
                        checked = true,
                        enabled = false,
                        onCheckedChange = FinishDialogNoopBooleanHandler,
                        tag = "bug_report_include_log"
                    )

                    // The screenshot row appears only when the file exists, and its checkbox is
                    // locked during upload.
                    if (screenshotFile != null) {
                        AttachmentRow(
                            label = "Captura PNG",
                            detail = formatBytes(screenshotFile.length()),
                            checked = includeScreenshot,
                            enabled = !uploadState.uploading,
                            onCheckedChange = FinishDialogScreenshotToggle(includeScreenshotState),
                            tag = "bug_report_include_screenshot"
                        )
                    }

                    // This is else-if: while the video is still finalizing, the spinner takes the
                    // video row's place even if an older file exists.
                    if (videoStillFinalizing) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                            Text("Guardando vídeo…", style = MaterialTheme.typography.bodySmall)
                        }
                    } else if (videoFile != null) {
                        AttachmentRow(
                            label = "Vídeo MP4 sin audio",
                            detail = formatBytes(videoFile.length()),
                            checked = includeVideo,
                            enabled = !uploadState.uploading,
                            onCheckedChange = FinishDialogVideoToggle(includeVideoState),
                            tag = "bug_report_include_video"
                        )
                    }

                    // An upload error is shown inline, and the form stays editable so the user can
                    // retry.
                    uploadState.error?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.testTag("bug_report_upload_error")
                        )
                    }
                    // While uploading, both the progress bar and the busy submit button signal
                    // that the request is in flight.
                    if (uploadState.uploading) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text("Subiendo el reporte de forma segura…", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
        confirmButton = {
            if (isAccepted) {
                // After acceptance, the only action left is closing, which discards the session
                // through onCloseSuccess.
                Button(onClick = onCloseSuccess, modifier = Modifier.testTag("bug_report_success_close")) { Text("Cerrar asistente") }
            } else {
                // The submit action receives the state objects, not snapshots of their values.
                // Sending is disabled during upload and while the video is finalizing.
                Button(
                    onClick = FinishDialogSubmitAction(onSubmit, screenshotFile, videoFile, commentState, includeScreenshotState, includeVideoState),
                    modifier = Modifier.testTag("bug_report_submit"),
                    enabled = !uploadState.uploading && !videoStillFinalizing
                ) {
                    if (uploadState.uploading) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("Enviando")
                    } else Text("Enviar reporte")
                }
            }
        },
        dismissButton = {
            if (!isAccepted) {
                // Discard and continue are hidden once the report is accepted, and disabled during
                // upload.
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    TextButton(onClick = onDiscard, modifier = Modifier.testTag("bug_report_discard"), enabled = !uploadState.uploading) { Text("Descartar") }
                    TextButton(onClick = onDismiss, modifier = Modifier.testTag("bug_report_continue"), enabled = !uploadState.uploading) { Text("Seguir") }
                }
            }
        }
    )
}

/**
 * One attachment line: a checkbox followed by a label and detail text. The test tag covers the
 * whole row, but only the checkbox responds to taps.
 */
@Composable
private fun AttachmentRow(
    label: String,
    detail: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    tag: String
) {
    Row(
        modifier = Modifier.fillMaxWidth().testTag(tag),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When enabled is false the checkbox ignores taps, which keeps the log row fixed and locks
        // the other rows during upload.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
        // The weighted text column takes the remaining width, so long details wrap instead of
        // pushing the checkbox away.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}
