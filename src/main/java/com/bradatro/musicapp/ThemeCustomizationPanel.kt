package com.bradatro.musicapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** A preset's card in the theme row: its colours, name and a border when selected. */
@Composable
internal fun ThemePreviewCard(
    preset: MusicThemePreset,
    customization: MusicThemeCustomization,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val colors = musicColorScheme(preset, customization = customization)
    Column(
        Modifier.width(132.dp).clip(RoundedCornerShape(8.dp))
            .border(if (isSelected) 2.dp else 1.dp, if (isSelected) colors.primary else colors.outlineVariant, RoundedCornerShape(8.dp))
            .background(colors.surface).clickable(onClick = onClick).testTag("theme_preview_${preset.id}").padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(colors.background, colors.primary, colors.secondary).forEach { tone ->
                Box(Modifier.size(18.dp).clip(CircleShape).background(tone))
            }
        }
        Text(preset.label, color = colors.onSurface, style = MaterialTheme.typography.labelLarge)
    }
}

/** Edits the three colours (by hue) and the intensity of a preset; changes are saved as they are made. */
@Composable
internal fun ThemeCustomizationPanel(preset: MusicThemePreset) {
    val customization = (LocalMusicThemeCustomizations.current[preset] ?: defaultMusicThemeCustomization(preset)).normalized()
    val update = LocalMusicThemeCustomizationUpdater.current
    val reset = LocalMusicThemeCustomizationResetter.current
    Column(Modifier.fillMaxWidth().testTag("theme_customization_panel"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ThemeColorSlot.entries.forEach { slot ->
            val argb = when (slot) {
                ThemeColorSlot.Base -> customization.baseArgb
                ThemeColorSlot.Primary -> customization.primaryArgb
                ThemeColorSlot.Secondary -> customization.secondaryArgb
            }
            val (hue, saturation, value) = argbToHsv(argb)
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Box(Modifier.size(18.dp).clip(CircleShape).background(Color(argb)))
                Text(slot.label, Modifier.padding(horizontal = 8.dp).width(72.dp))
                Slider(
                    value = hue,
                    onValueChange = { nextHue ->
                        val next = hsvToArgb(nextHue, saturation, value)
                        update(preset, when (slot) {
                            ThemeColorSlot.Base -> customization.copy(baseArgb = next)
                            ThemeColorSlot.Primary -> customization.copy(primaryArgb = next)
                            ThemeColorSlot.Secondary -> customization.copy(secondaryArgb = next)
                        })
                    },
                    valueRange = 0f..360f,
                    modifier = Modifier.weight(1f).testTag("theme_color_${slot.testSuffix}")
                )
            }
        }
        Text("Intensidad", style = MaterialTheme.typography.labelMedium)
        Slider(
            value = customization.intensity,
            onValueChange = { update(preset, customization.copy(intensity = it)) },
            valueRange = 0.35f..1.6f,
            modifier = Modifier.testTag("theme_intensity")
        )
        TextButton(onClick = { reset(preset) }, modifier = Modifier.testTag("theme_reset")) { Text("Restablecer colores") }
    }
}
