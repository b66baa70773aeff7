package com.bradatro.musicapp

/**
 * Each entry carries the title and subtitle text shown for that destination.
 */
internal enum class AdminServerDestination(
    val title: String,
    val subtitle: String,
) {
    Home("Admin Server", "Cuentas, descargas, solicitudes y correo"),
    Accounts("Cuentas", "Usuarios registrados y permisos de MSO Music"),
    Downloads("Actividad de descargas", "Importaciones realizadas en este servidor"),
    Codex("Codex en server", "Canciones, tags, consumo e interacciones"),
    Requests("Solicitudes", "Altas pendientes de revisión"),
    Email("Correos", "Notificaciones y configuración SMTP"),
}
