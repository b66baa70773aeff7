package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

// Remembers the chosen admin destination; opening Codex also loads its dashboard.
internal class AdminDestinationSelected(
    private val onLoadCodexDashboard: Function0<Unit>,
    private val adminDestinationName: MutableState<String>,
) : Function1<AdminServerDestination, Unit> {
    override fun invoke(it: AdminServerDestination) {
        // Stores the enum's name, not the value, because the state holds a String.
        adminDestinationName.value = it.name
        // Only Codex triggers a load here; other destinations just update the name.
        if (it == AdminServerDestination.Codex) {
            onLoadCodexDashboard()
        }
    }
}
