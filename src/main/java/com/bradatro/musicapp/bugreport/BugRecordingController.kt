package com.bradatro.musicapp.bugreport

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * State of the screen recording, shared by the panel and BugRecordingService:
 * Idle → Starting → Recording → Stopping → Idle, or Error with its message.
 */
object BugRecordingController {
    private val _state = MutableStateFlow(BugRecordingState())
    val state: StateFlow<BugRecordingState> = _state.asStateFlow()

    fun markStarting(file: File) {
        _state.value = BugRecordingState(BugRecordingStatus.Starting, outputPath = file.absolutePath)
    }

    fun markRecording(startedAtElapsedMs: Long) {
        _state.value = _state.value.copy(status = BugRecordingStatus.Recording, startedAtElapsedMs = startedAtElapsedMs, error = null)
    }

    fun markStopping() {
        _state.value = _state.value.copy(status = BugRecordingStatus.Stopping)
    }

    fun markError(message: String) {
        _state.value = _state.value.copy(status = BugRecordingStatus.Error, error = message)
    }

    fun markIdle() {
        _state.value = BugRecordingState()
    }
}
