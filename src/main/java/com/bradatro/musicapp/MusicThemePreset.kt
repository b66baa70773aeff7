/*
 * Lists the selectable theme presets, each with an id that is stored as the theme choice and used
 * in preference keys, a Spanish label and description, and flags for light and adaptive styles.
 */
package com.bradatro.musicapp

import java.util.Locale

enum class MusicThemePreset(
    val id: String,
    val label: String,
    val description: String,
    val isLight: Boolean = false,
    val isAdaptive: Boolean = false
) {
    BASIC_BLACK(
        id = "basic_black",
        label = "Basic Negro",
        description = "Negro OLED, limpio y minimalista"
    ),
    BASIC_WHITE(
        id = "basic_white",
        label = "Basic Blanco",
        description = "Titanio claro, limpio y luminoso",
        isLight = true
    ),
    VELVET_MATTE(
        id = "velvet_matte",
        label = "Velvet Mate",
        description = "Ciruela oscuro y coral contenido"
    ),
    AURA_MATTE(
        id = "aura_matte",
        label = "Aura Mate",
        description = "Aura RGB orgánica de portada y vídeo",
        isAdaptive = true
    ),
    BLUE_MATTE(
        id = "blue_matte",
        label = "Azul Mate",
        description = "Azul profundo, sobrio y estable"
    );

    companion object {
        /**
         * The input is trimmed and lowercased, so " Blue_Matte " matches BLUE_MATTE, while null,
         * blank or unknown ids give BASIC_BLACK.
         */
        fun fromId(raw: String?): MusicThemePreset {
            val key = raw?.trim()?.lowercase(Locale.ROOT)
            return entries.firstOrNull { it.id == key } ?: BASIC_BLACK
        }
    }
}
