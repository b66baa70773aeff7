/*
 * Stores per-preset theme customizations in SharedPreferences as pipe-separated strings, keyed by
 * the prefix plus the preset id. Loading returns an entry for every preset, falling back to that
 * preset's default when nothing is stored or the stored text cannot be parsed. Saving normalizes
 * before encoding. Reset removes the key so that the next load returns the default.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import java.util.Locale

private const val THEME_CUSTOMIZATION_PREFIX = "theme_customization_"

/**
 * Only null selects AURA_MATTE; any other string, including an unknown one, goes through fromId,
 * which falls back to BASIC_BLACK.
 */
fun resolveMusicThemePreference(savedThemeId: String?): MusicThemePreset {
    if (savedThemeId == null) return MusicThemePreset.AURA_MATTE
    return MusicThemePreset.fromId(savedThemeId)
}

fun loadMusicThemeCustomizations(preferences: SharedPreferences): Map<MusicThemePreset, MusicThemeCustomization> {
    return MusicThemePreset.entries.associateWith { preset ->
        val fallback = defaultMusicThemeCustomization(preset)
        val stored = preferences.getString(THEME_CUSTOMIZATION_PREFIX + preset.id, null)
        decodeMusicThemeCustomization(stored, fallback)
    }
}

fun saveMusicThemeCustomization(
    preferences: SharedPreferences,
    preset: MusicThemePreset,
    customization: MusicThemeCustomization
) {
    // apply() updates the in-memory preferences at once and writes to disk in the background.
    preferences.edit()
        .putString(THEME_CUSTOMIZATION_PREFIX + preset.id, encodeMusicThemeCustomization(customization.normalized()))
        .apply()
}

fun resetMusicThemeCustomization(
    preferences: SharedPreferences,
    preset: MusicThemePreset
) {
    preferences.edit()
        .remove(THEME_CUSTOMIZATION_PREFIX + preset.id)
        .apply()
}

/**
 * Colours are written as eight hex digits of their unsigned value, and intensity is formatted in
 * Locale.US so the decimal mark is a dot that toFloat reads back, for example
 * "ff000000|ffffffff|ff336699|1.000".
 */
fun encodeMusicThemeCustomization(customization: MusicThemeCustomization): String {
    val normalized = customization.normalized()
    return listOf(
        normalized.baseArgb.toUInt().toString(16).padStart(8, '0'),
        normalized.primaryArgb.toUInt().toString(16).padStart(8, '0'),
        normalized.secondaryArgb.toUInt().toString(16).padStart(8, '0'),
        String.format(Locale.US, "%.3f", normalized.intensity)
    ).joinToString("|")
}

fun decodeMusicThemeCustomization(
    raw: String?,
    fallback: MusicThemeCustomization
): MusicThemeCustomization {
    val parts = raw.orEmpty().split('|')
    // A null or empty raw value splits into a single field, so it falls back here as well.
    if (parts.size != 4) return fallback.normalized()
    // toUInt(16) throws on bad hex and toFloat on a bad number; either failure gives the fallback,
    // and parsed values are normalized again.
    return runCatching {
        MusicThemeCustomization(
            baseArgb = parts[0].toUInt(16).toInt(),
            primaryArgb = parts[1].toUInt(16).toInt(),
            secondaryArgb = parts[2].toUInt(16).toInt(),
            intensity = parts[3].toFloat()
        ).normalized()
    }.getOrElse {
        fallback.normalized()
    }
}
