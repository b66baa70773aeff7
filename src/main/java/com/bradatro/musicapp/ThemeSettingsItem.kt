/*
 * Renders the appearance section of settings as a horizontal strip of preview cards, one per
 * MusicThemePreset. Each card is painted with that preset's own color scheme, so the user sees a
 * theme before picking it. Tapping a card only reports the preset through onThemeSelected; the
 * caller decides what selectedTheme becomes on the next composition. The caller-owned
 * showThemeEditor state is flipped by the customize button and drives an animated
 * ThemeCustomizationPanel for the selected preset. Presets flagged as adaptive also get an extra
 * hint at the end.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ThemeSettingsItem(
    showThemeEditor: MutableState<Boolean>,
    selectedTheme: MusicThemePreset,
    themeCustomizations: Map<MusicThemePreset, MusicThemeCustomization>,
    onThemeSelected: (MusicThemePreset) -> Unit
) {
    SettingsSection("Apariencia", Modifier.testTag("settings_theme_section"), Icons.Outlined.AutoAwesome) {
        Text(
            "Cada tema conserva su carácter, pero puedes ajustar sus tres colores y su intensidad.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth().testTag("settings_theme_list"),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Enum names are unique, so the keys never collide. Keying by name keeps each card's
            // identity stable if the entry order changes.
            items(MusicThemePreset.entries, key = { it.name }) { theme ->
                val colors = musicColorScheme(theme, customization = themeCustomizations[theme] ?: defaultMusicThemeCustomization(theme))
                val selected = theme == selectedTheme
                // clip comes before border and background so both follow the rounded corners.
                // clickable comes before padding so the whole card, padding included, is tappable.
                // The selection border uses the app's current scheme, while the fill uses the
                // card's own scheme.
                Column(
                    modifier = Modifier
                        .width(132.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(
                            width = if (selected) 2.dp else 1.dp,
                            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .background(colors.surface)
                        .clickable { onThemeSelected(theme) }
                        .testTag("theme_preset_${theme.name.lowercase()}")
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Four swatches show the background plus the three accent colors. Each is
                        // an 18 dp circle with a 60% alpha outline, so tones close to the card
                        // surface stay distinguishable.
                        listOf(colors.background, colors.primary, colors.secondary, colors.tertiary).forEach { tone ->
                            Box(
                                Modifier
                                    .size(18.dp)
                                    .clip(CircleShape)
                                    .background(tone)
                                    .border(1.dp, colors.outlineVariant.copy(alpha = 0.6f), CircleShape)
                            )
                        }
                    }
                    // The name is cut to one line with an ellipsis so long labels fit the fixed
                    // 132 dp card width.
                    Text(
                        theme.label,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = colors.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The id is drawn at 72% alpha of the card's onSurface color, so it reads as
                    // secondary to the label above.
                    Text(
                        theme.id,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.onSurface.copy(alpha = 0.72f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        FilledTonalButton(
            onClick = { showThemeEditor.value = !showThemeEditor.value },
            modifier = Modifier.fillMaxWidth().testTag("settings_theme_customize")
        ) {
            Icon(Icons.Outlined.Tune, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(if (showThemeEditor.value) "Ocultar personalización" else "Personalizar colores")
        }
        AnimatedVisibility(visible = showThemeEditor.value) {
            // Only selectedTheme is passed, so customization always targets the chosen preset,
            // never a card that is merely visible in the strip.
            ThemeCustomizationPanel(selectedTheme)
        }
        // This hint appears only for presets whose isAdaptive flag is true, and it is drawn in the
        // primary color to set it apart from the bodySmall description above.
        if (selectedTheme.isAdaptive) {
            Text(
                "Aura mezcla la portada o vídeo desenfocados con sus tonos dominantes. Ajusta Presencia Aura para decidir cuánto cambia la app con cada canción.",
                modifier = Modifier.testTag("settings_theme_aura_hint"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
