/*
 * Names the five states a bug recording can be in, Error included.
 */
package com.bradatro.musicapp.bugreport

enum class BugRecordingStatus {
    Idle,
    Starting,
    Recording,
    Stopping,
    Error,
}
