/*
 * Holds supervisor control settings; built with no arguments, it is enabled, in state idle, and
 * every other field is empty.
 */
package com.bradatro.musicapp.data

data class CodexSupervisorControl(
    val enabled: Boolean = true,
    val state: String = "idle",
    val message: String = "",
    val updatedAt: String = "",
    val updatedBy: String = "",
    val stateUpdatedAt: String = "",
    val currentRunId: String = "",
)
