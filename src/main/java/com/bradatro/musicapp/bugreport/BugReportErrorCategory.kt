package com.bradatro.musicapp.bugreport

/** Coarse kind of an app error message, logged instead of the message itself. */
fun bugReportErrorCategory(message: String): String {
    val text = message.lowercase()
    return when {
        listOf("timeout", "conexi", "connect", "host", "red ", "sin red", "offline").any { it in text } -> "network"
        listOf("login", "sesión", "session", "contraseña", "401", "403").any { it in text } -> "auth"
        listOf("servidor", "server", "500", "502", "503").any { it in text } -> "server"
        listOf("espacio", "almacenamiento", "storage", "disco").any { it in text } -> "storage"
        else -> "other"
    }
}
