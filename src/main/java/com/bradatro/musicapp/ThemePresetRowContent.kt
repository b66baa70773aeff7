/*
 * Fills a lazy row with one preview card per theme preset, in enum order, and marks the selected
 * one.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal class ThemePresetRowContent(
    private val themeCustomizations: Map<MusicThemePreset, MusicThemeCustomization>,
    private val selectedTheme: MusicThemePreset,
    private val onThemeSelected: (MusicThemePreset) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Compose lazy lists require unique keys, so preset ids must not repeat.
        lazyRow.items(MusicThemePreset.entries, key = { it.id }) { preset ->
            val customization = themeCustomizations[preset] ?: defaultMusicThemeCustomization(preset)
            // An identity check is enough because enum entries are singletons.
            val isSelected = preset === selectedTheme
            ThemePreviewCard(preset, customization, isSelected, { onThemeSelected(preset) })
        }
    }
}
