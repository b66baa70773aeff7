/*
 * Lists the four states an internet action can report.
 */
package com.bradatro.musicapp

enum class InternetActionState {
    Idle,
    Running,
    Success,
    Error,
}
