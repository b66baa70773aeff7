package com.bradatro.musicapp

import android.os.Build
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Bug report: starting a report session and sending the finished report.

/** Settings' "Reportar un fallo": a new report session, logged with the app's state at that moment. */
fun AppViewModel.requestBugReport(activity: MainActivity) =
    InitialStateLogger(this, activity, mutableStateOf(state.value), mutableStateOf(playerState.value))()

fun AppViewModel.clearBugReportUploadStatus() = _state.update { it.copy(bugReportUpload = BugReportUploadUiState()) }

/** Sends comment, sanitised log and the chosen screenshot and video as one upload. */
fun AppViewModel.submitBugReport(comment: String, log: String, screenshot: File?, video: File?) {
    if (_state.value.bugReportUpload.uploading) return
    _state.update { it.copy(bugReportUpload = BugReportUploadUiState(uploading = true)) }
    viewModelScope.launch {
        runCatching {
            repo.submitBugReport(comment, log, screenshot, video, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.SDK_INT)
        }.onSuccess { r ->
            _state.update { it.copy(bugReportUpload = BugReportUploadUiState(reportId = r.reportId, message = r.message.ifBlank { "Reporte enviado. Gracias." })) }
        }.onFailure { err ->
            Log.w("MSO", "bug report upload failed msg=${err.message}")
            _state.update { it.copy(bugReportUpload = BugReportUploadUiState(error = err.message ?: "No se pudo enviar el reporte")) }
        }
    }
}
