/*
 * Six settings destinations, each with a Spanish title and subtitle for display, ordered as
 * declared with Home first.
 */
package com.bradatro.musicapp

enum class GeneralSettingsDestination(val title: String, val subtitle: String) {
    Home("Ajustes", "Accesos rápidos y configuración"),
    Appearance("Apariencia", "Tema, colores y presencia Aura"),
    Server("Servidor de cuenta", "Conexión e identidad de Guruloko"),
    Library("Biblioteca y conexión", "Sin conexión y sincronización"),
    Application("Aplicación", "Versión, actualizaciones y diagnóstico"),
    Account("Cuenta", "Herramientas y sesión")
}
