/*
 * Turns an image's pixels and per-preset user settings into a Material 3 theme. extractAuraPalette
 * groups sampled pixels by hue and picks three accent colours. resolveThemeColors mixes those
 * accents into a preset's customization only when the preset is adaptive. musicColorScheme then
 * expands the result into a full ColorScheme built on fixed per-preset base tones. MusicTheme
 * rebuilds that scheme on each recomposition, animates its main colours toward it, and publishes
 * the preset, palette, customizations and their change callbacks through static composition
 * locals; the ARGB builders hsvToArgb and blendArgb always produce fully opaque colours.
 */
package com.bradatro.musicapp

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * These factory defaults are what a composable reads when it has no MusicTheme ancestor;
 * MusicTheme provides all seven locals. Because they are static locals, providing a new value
 * recomposes the whole subtree under the provider, not only the readers.
 */
val LocalMusicThemePreset = staticCompositionLocalOf { MusicThemePreset.BASIC_BLACK }
val LocalAuraPalette = staticCompositionLocalOf { AuraPalette.default }
/**
 * Defaults to a no-op, so asking for a palette update outside a MusicTheme does nothing and raises
 * no error.
 */
val LocalAuraPaletteUpdater = staticCompositionLocalOf<(AuraPalette) -> Unit> { {} }
val LocalMusicThemeCustomization = staticCompositionLocalOf { defaultMusicThemeCustomization(MusicThemePreset.BASIC_BLACK) }
val LocalMusicThemeCustomizations = staticCompositionLocalOf { defaultMusicThemeCustomizations() }
/**
 * Like the palette updater, this and the resetter below default to no-ops when no MusicTheme
 * provides them.
 */
val LocalMusicThemeCustomizationUpdater =
    staticCompositionLocalOf<(MusicThemePreset, MusicThemeCustomization) -> Unit> { { _, _ -> } }
val LocalMusicThemeCustomizationResetter =
    staticCompositionLocalOf<(MusicThemePreset) -> Unit> { {} }

/**
 * Returns AuraPalette.default when the array is empty or when every sampled pixel is filtered out.
 * Otherwise it accumulates weighted colour sums per hue bin and turns the strongest,
 * well-separated bins into primary, secondary and tertiary colours.
 */
fun extractAuraPalette(pixels: IntArray): AuraPalette {
    if (pixels.isEmpty()) return AuraPalette.default

    // 24 bins split the hue circle into 15-degree slices; bin i covers hues from i*15 up to but
    // not including (i+1)*15.
    val bins = Array(24) { HueBin() }
    // Sample roughly 2048 pixels regardless of image size
    val sampleStep = max(1, pixels.size / 2_048)
    // Example: 1,000,000 pixels give a step of 488, so about 2,050 pixels are visited. Any array
    // under 4,096 pixels uses step 1 and visits every pixel.
    for (index in pixels.indices step sampleStep) {
        val argb = pixels[index]
        val alpha = (argb ushr 24) and 0xFF
        // Pixels with alpha below 180 are skipped, so transparent regions never influence the
        // palette.
        if (alpha < 180) continue

        val red = ((argb ushr 16) and 0xFF) / 255f
        val green = ((argb ushr 8) and 0xFF) / 255f
        val blue = (argb and 0xFF) / 255f
        val maxChannel = max(red, max(green, blue))
        val minChannel = min(red, min(green, blue))
        val chroma = maxChannel - minChannel
        val saturation = if (maxChannel <= 0f) 0f else chroma / maxChannel
        // Skips near-black pixels (brightest channel under 0.13), near-white ones (over 0.97) and
        // greyish ones (saturation under 0.16), because their hue says little about the image.
        if (maxChannel < 0.13f || maxChannel > 0.97f || saturation < 0.16f) continue

        // Example: hue 100 gives 100 / 360 * 24 = 6.67, which truncates to bin 6. rgbHue stays
        // below 360, and coerceIn is an extra guard against index 24.
        val bin = (
            (rgbHue(red, green, blue, maxChannel, chroma) / 360f) * bins.size
            ).toInt().coerceIn(bins.indices)
        // Favour saturated colours of medium brightness
        val weight = saturation * saturation * (1f - abs(maxChannel - 0.62f) * 0.55f)
            .coerceAtLeast(0.25f)
        // The brightness factor is floored at 0.25 before it is multiplied by saturation squared.
        // Example: saturation 0.5 at brightness 0.62 weighs 0.25 * 1 = 0.25, while saturation 1.0
        // at the same brightness weighs 1.0.
        val hueBin = bins[bin]
        // The bin keeps weight-multiplied channel sums so that normalizedBinColor can later divide
        // by the total weight to get a weighted mean colour.
        hueBin.weight += weight
        hueBin.red += red * weight
        hueBin.green += green * weight
        hueBin.blue += blue * weight
    }

    // The sort is stable, so bins with equal weight keep ascending index order; empty bins sort
    // last but are still present.
    val ranked = bins.indices.sortedByDescending { bins[it].weight }
    // If no bin received any weight, the function returns the default palette here.
    val dominant = ranked.firstOrNull { bins[it].weight > 0f } ?: return AuraPalette.default
    val secondary = ranked.firstOrNull {
        // The secondary bin must lie at least 4 bins (60 degrees) around the circle from the
        // dominant one, which also excludes the dominant bin itself. It is null when no such bin
        // has weight.
        bins[it].weight > 0f && circularBinDistance(dominant, it, bins.size) >= 4
    }
    // The tertiary bin must lie at least 3 bins (45 degrees) from the dominant bin and, when a
    // secondary exists, also from the secondary.
    val tertiary = ranked.firstOrNull {
        bins[it].weight > 0f &&
            it != dominant &&
            it != secondary &&
            circularBinDistance(dominant, it, bins.size) >= 3 &&
            (secondary == null || circularBinDistance(secondary, it, bins.size) >= 3)
    }

    val primary = normalizedBinColor(bins[dominant], AuraPalette.default.primaryArgb)
    // If no bin is far enough from the dominant one, a hue rotated from the primary is used
    // instead. The tertiary fallback then derives from both chosen colours.
    val secondaryArgb = secondary
        ?.let { normalizedBinColor(bins[it], AuraPalette.default.secondaryArgb) }
        ?: complementaryAccent(primary)
    val tertiaryArgb = tertiary
        ?.let { normalizedBinColor(bins[it], AuraPalette.default.tertiaryArgb) }
        ?: splitComplementaryAccent(primary, secondaryArgb)
    return AuraPalette(
        primaryArgb = primary,
        secondaryArgb = secondaryArgb,
        tertiaryArgb = tertiaryArgb
    )
}

/**
 * Shortest distance between two bins around the hue ring. Example: bins 1 and 23 of 24 are 22
 * apart linearly, but 2 apart going the other way, so 2 is returned.
 */
private fun circularBinDistance(first: Int, second: Int, total: Int): Int {
    val linear = abs(first - second)
    return min(linear, total - linear)
}

/**
 * Averages the bin's weighted sums back to a colour and keeps only its hue. Saturation is clamped
 * to 0.38–0.72 and brightness is fixed at 0.84, so extracted accents share a similar strength
 * whatever the image looks like.
 */
private fun normalizedBinColor(bin: HueBin, fallback: Int): Int {
    if (bin.weight <= 0f) return fallback
    val red = (bin.red / bin.weight).coerceIn(0f, 1f)
    val green = (bin.green / bin.weight).coerceIn(0f, 1f)
    val blue = (bin.blue / bin.weight).coerceIn(0f, 1f)
    val maxChannel = max(red, max(green, blue))
    val chroma = maxChannel - min(red, min(green, blue))
    // A black average keeps saturation 0 rather than being clamped up to 0.38.
    val saturation = if (maxChannel <= 0f) 0f else (chroma / maxChannel).coerceIn(0.38f, 0.72f)
    return hsvToArgb(rgbHue(red, green, blue, maxChannel, chroma), saturation, 0.84f)
}

private fun complementaryAccent(primary: Int): Int {
    val red = ((primary ushr 16) and 0xFF) / 255f
    val green = ((primary ushr 8) and 0xFF) / 255f
    val blue = (primary and 0xFF) / 255f
    val maxChannel = max(red, max(green, blue))
    val chroma = maxChannel - min(red, min(green, blue))
    // Example: a primary hue of 200 becomes (200 + 145) % 360 = 345.
    val hue = (rgbHue(red, green, blue, maxChannel, chroma) + 145f) % 360f
    return hsvToArgb(hue, 0.56f, 0.82f)
}

private fun splitComplementaryAccent(primary: Int, secondary: Int): Int {
    val primaryHue = argbToHsv(primary).first
    val secondHue = argbToHsv(secondary).first
    // Rotates the plain arithmetic mean of the two hues. Example: hues 20 and 165 average to 92.5,
    // giving 247.5.
    val hue = ((primaryHue + secondHue) * 0.5f + 155f) % 360f
    return hsvToArgb(hue, 0.58f, 0.84f)
}

/**
 * Standard HSV-to-RGB conversion. Saturation and value are expected in 0–1, and channel results
 * are clamped to 0–255. The output alpha is always 0xFF.
 */
fun hsvToArgb(hue: Float, saturation: Float, value: Float): Int {
    val chroma = value * saturation
    // Wraps any hue, including negative values, into 0 to less than 6 sextants. Example: -30
    // becomes 330 and then 5.5.
    val normalizedHue = ((hue % 360f) + 360f) % 360f / 60f % 6f
    val secondary = chroma * (1f - abs(normalizedHue % 2f - 1f))
    // The integer sextant selects which channel carries the full chroma and which carries the
    // intermediate value.
    val (red, green, blue) = when (normalizedHue.toInt()) {
        0 -> Triple(chroma, secondary, 0f)
        1 -> Triple(secondary, chroma, 0f)
        2 -> Triple(0f, chroma, secondary)
        3 -> Triple(0f, secondary, chroma)
        4 -> Triple(secondary, 0f, chroma)
        else -> Triple(chroma, 0f, secondary)
    }
    // Adding value minus chroma lifts all channels so the largest one equals value. Channels are
    // truncated, not rounded, when converted to 0–255.
    val offset = value - chroma
    val outRed = ((red + offset) * 255).toInt().coerceIn(0, 255)
    val outGreen = ((green + offset) * 255).toInt().coerceIn(0, 255)
    val outBlue = ((blue + offset) * 255).toInt().coerceIn(0, 255)
    return (0xFF shl 24) or (outRed shl 16) or (outGreen shl 8) or outBlue
}

/**
 * Returns hue in 0 to less than 360, with saturation and value in 0–1; the alpha byte is ignored.
 */
fun argbToHsv(argb: Int): Triple<Float, Float, Float> {
    val red = ((argb ushr 16) and 0xFF) / 255f
    val green = ((argb ushr 8) and 0xFF) / 255f
    val blue = (argb and 0xFF) / 255f
    val maxChannel = max(red, max(green, blue))
    val chroma = maxChannel - min(red, min(green, blue))
    val hue = rgbHue(red, green, blue, maxChannel, chroma)
    val saturation = if (maxChannel <= 0f) 0f else chroma / maxChannel
    return Triple(hue, saturation, maxChannel)
}

/**
 * Greys (zero chroma) report hue 0, so they all fall into bin 0 and rotate from 0 in the accent
 * helpers.
 */
private fun rgbHue(red: Float, green: Float, blue: Float, maxChannel: Float, chroma: Float): Float {
    if (chroma <= 0f) return 0f
    // When two channels tie for the maximum, red is checked before green, which is checked before
    // blue.
    val hue = when (maxChannel) {
        red -> ((green - blue) / chroma) % 6f
        green -> ((blue - red) / chroma) + 2f
        else -> ((red - green) / chroma) + 4f
    } * 60f
    // The red branch can be negative, for example when blue exceeds green; adding 360 before the
    // modulo brings it back into 0 to less than 360.
    return (hue + 360f) % 360f
}

/**
 * Linear per-channel interpolation from base to accent. Ratio is clamped to 0–1 and the result is
 * always opaque, whatever alpha the inputs have.
 */
fun blendArgb(base: Int, accent: Int, ratio: Float): Int {
    val clamped = ratio.coerceIn(0f, 1f)
    fun channel(shift: Int): Int {
        val start = (base ushr shift) and 0xFF
        val end = (accent ushr shift) and 0xFF
        // Example: start 0, end 255 at ratio 0.5 gives 127.5, which truncates to 127.
        return (start + (end - start) * clamped).toInt().coerceIn(0, 255)
    }
    return 0xFF shl 24 or
        (channel(16) shl 16) or
        (channel(8) shl 8) or
        channel(0)
}

/**
 * Blends each of the three palette colours independently with the same ratio; ratio 0 returns the
 * current colours and 1 the incoming ones, all made opaque.
 */
fun blendAuraPalettes(current: AuraPalette, incoming: AuraPalette, ratio: Float): AuraPalette {
    return AuraPalette(
        primaryArgb = blendArgb(current.primaryArgb, incoming.primaryArgb, ratio),
        secondaryArgb = blendArgb(current.secondaryArgb, incoming.secondaryArgb, ratio),
        tertiaryArgb = blendArgb(current.tertiaryArgb, incoming.tertiaryArgb, ratio)
    )
}

/**
 * Built-in settings per preset. AURA_MATTE reuses the default aura colours so its base look
 * matches the palette used before any image has been analysed. This when is exhaustive, so a new
 * preset fails to compile until it has a branch here.
 */
fun defaultMusicThemeCustomization(preset: MusicThemePreset): MusicThemeCustomization = when (preset) {
    MusicThemePreset.BASIC_BLACK -> MusicThemeCustomization(
        0xFF10231E.toInt(), 0xFF78E6C4.toInt(), 0xFF9BC7FF.toInt(), 0.72f
    )
    MusicThemePreset.BASIC_WHITE -> MusicThemeCustomization(
        0xFFD7E9E3.toInt(), 0xFF08765F.toInt(), 0xFF365E88.toInt(), 0.68f
    )
    MusicThemePreset.VELVET_MATTE -> MusicThemeCustomization(
        0xFF4B2444.toInt(), 0xFFE6A3CF.toInt(), 0xFFFFA580.toInt(), 0.86f
    )
    MusicThemePreset.AURA_MATTE -> MusicThemeCustomization(
        0xFF263B69.toInt(), AuraPalette.default.primaryArgb, AuraPalette.default.secondaryArgb, 1.12f
    )
    MusicThemePreset.BLUE_MATTE -> MusicThemeCustomization(
        0xFF173A68.toInt(), 0xFF8AB8FF.toInt(), 0xFF72DFC5.toInt(), 0.80f
    )
}

/**
 * Has exactly one entry for each preset, each built by defaultMusicThemeCustomization.
 */
fun defaultMusicThemeCustomizations(): Map<MusicThemePreset, MusicThemeCustomization> =
    MusicThemePreset.entries.associateWith(::defaultMusicThemeCustomization)

/**
 * Non-adaptive presets use the customization colours as they are. Adaptive presets pull each
 * colour toward the aura by an amount set by the intensity.
 */
fun resolveThemeColors(
    preset: MusicThemePreset,
    customization: MusicThemeCustomization,
    aura: AuraPalette
): ResolvedThemeColors {
    val settings = customization.normalized()
    if (!preset.isAdaptive) {
        return ResolvedThemeColors(
            baseArgb = settings.baseArgb,
            primaryArgb = settings.primaryArgb,
            secondaryArgb = settings.secondaryArgb,
            tertiaryArgb = blendArgb(settings.primaryArgb, settings.secondaryArgb, 0.52f)
        )
    }

    // Example: intensity 1.12 gives 0.48 + 0.336 = 0.816. Intensity 0.2 gives 0.54, which is
    // clamped up to 0.56, so the aura always contributes at least 56%.
    val mix = (0.48f + settings.intensity * 0.30f).coerceIn(0.56f, 0.84f)
    return ResolvedThemeColors(
        baseArgb = blendArgb(settings.baseArgb, aura.tertiaryArgb, 0.32f * mix),
        primaryArgb = blendArgb(settings.primaryArgb, aura.primaryArgb, mix),
        secondaryArgb = blendArgb(settings.secondaryArgb, aura.secondaryArgb, mix),
        tertiaryArgb = blendArgb(
            blendArgb(settings.primaryArgb, settings.secondaryArgb, 0.5f),
            aura.tertiaryArgb,
            mix
        )
    )
}

/**
 * Maps intensity, clamped to 0.35–1.6, linearly onto an alpha of 0.08–0.32. Example: 1.12 gives
 * (0.77 / 1.25) * 0.24 + 0.08 ≈ 0.228.
 */
fun auraArtworkAlpha(intensity: Float): Float {
    val normalized = (intensity.coerceIn(0.35f, 1.6f) - 0.35f) / 1.25f
    return 0.08f + normalized * 0.24f
}

/**
 * sRGB decoding step that converts an 8-bit channel to linear light, as used by the
 * relative-luminance formula below.
 */
private fun Int.linearize(): Double {
    val channel = this / 255.0
    return if (channel <= 0.04045) {
        channel / 12.92
    } else {
        ((channel + 0.055) / 1.055).pow(2.4)
    }
}

private fun Int.contrastingContentColor(): Color {
    // Relative luminance of the sRGB colour
    val luminance = 0.2126 * ((this ushr 16) and 0xFF).linearize() +
        0.7152 * ((this ushr 8) and 0xFF).linearize() +
        0.0722 * (this and 0xFF).linearize()
    // Colours brighter than luminance 0.43 get dark content on top and all others get light
    // content; alpha is ignored.
    return if (luminance > 0.43) Color(0xFF07100D) else Color(0xFFF7FAFA)
}

/**
 * Builds a full scheme per preset. The primary, secondary and tertiary roles come straight from
 * resolveThemeColors, while containers, backgrounds, surfaces and outlines blend a fixed preset
 * tone toward a resolved colour by a ratio multiplied by intensity.
 */
fun musicColorScheme(
    preset: MusicThemePreset,
    aura: AuraPalette = AuraPalette.default,
    customization: MusicThemeCustomization = defaultMusicThemeCustomization(preset)
): ColorScheme {
    val settings = customization.normalized()
    val resolved = resolveThemeColors(preset, settings, aura)
    val primary = Color(resolved.primaryArgb)
    val onPrimary = resolved.primaryArgb.contrastingContentColor()
    val secondary = Color(resolved.secondaryArgb)
    val onSecondary = resolved.secondaryArgb.contrastingContentColor()
    val tertiary = Color(resolved.tertiaryArgb)
    val intensity = settings.intensity

    // Each blend ratio is intensity times a small constant, and blendArgb caps it at 1. Example:
    // the BASIC_BLACK default of 0.72 gives its primaryContainer a ratio of 0.144. This when is
    // exhaustive, like the one in defaultMusicThemeCustomization.
    return when (preset) {
        MusicThemePreset.BASIC_BLACK -> darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = Color(blendArgb(0xFF10231E.toInt(), resolved.primaryArgb, 0.20f * intensity)),
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = Color(blendArgb(0xFF162333.toInt(), resolved.secondaryArgb, 0.16f * intensity)),
            tertiary = tertiary,
            tertiaryContainer = Color(blendArgb(0xFF281D2D.toInt(), resolved.tertiaryArgb, 0.14f * intensity)),
            background = Color(blendArgb(0xFF030405.toInt(), resolved.baseArgb, 0.035f * intensity)),
            onBackground = Color(0xFFF4F6F7),
            surface = Color(blendArgb(0xFF0B0D0F.toInt(), resolved.baseArgb, 0.075f * intensity)),
            onSurface = Color(0xFFF4F6F7),
            surfaceVariant = Color(blendArgb(0xFF15191D.toInt(), resolved.baseArgb, 0.120f * intensity)),
            onSurfaceVariant = Color(0xFFC4CBD0),
            outline = Color(blendArgb(0xFF343B40.toInt(), resolved.primaryArgb, 0.08f * intensity))
        )
        MusicThemePreset.BASIC_WHITE -> lightColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = Color(blendArgb(0xFFE3F1EC.toInt(), resolved.primaryArgb, 0.14f * intensity)),
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = Color(blendArgb(0xFFE7EDF4.toInt(), resolved.secondaryArgb, 0.12f * intensity)),
            tertiary = tertiary,
            tertiaryContainer = Color(blendArgb(0xFFF2E9EF.toInt(), resolved.tertiaryArgb, 0.10f * intensity)),
            background = Color(blendArgb(0xFFF5F6F3.toInt(), resolved.baseArgb, 0.10f * intensity)),
            onBackground = Color(0xFF171A18),
            surface = Color(blendArgb(0xFFFFFFFF.toInt(), resolved.baseArgb, 0.035f * intensity)),
            onSurface = Color(0xFF171A18),
            surfaceVariant = Color(blendArgb(0xFFE7EBE7.toInt(), resolved.baseArgb, 0.11f * intensity)),
            onSurfaceVariant = Color(0xFF4A504C),
            outline = Color(blendArgb(0xFF777D79.toInt(), resolved.primaryArgb, 0.09f * intensity))
        )
        MusicThemePreset.VELVET_MATTE -> darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = Color(blendArgb(0xFF40293C.toInt(), resolved.primaryArgb, 0.22f * intensity)),
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = Color(blendArgb(0xFF34283D.toInt(), resolved.secondaryArgb, 0.20f * intensity)),
            tertiary = tertiary,
            tertiaryContainer = Color(blendArgb(0xFF412820.toInt(), resolved.tertiaryArgb, 0.18f * intensity)),
            background = Color(blendArgb(0xFF100B12.toInt(), resolved.baseArgb, 0.16f * intensity)),
            onBackground = Color(0xFFF6F0F5),
            surface = Color(blendArgb(0xFF19131C.toInt(), resolved.baseArgb, 0.19f * intensity)),
            onSurface = Color(0xFFF6F0F5),
            surfaceVariant = Color(blendArgb(0xFF28202C.toInt(), resolved.baseArgb, 0.23f * intensity)),
            onSurfaceVariant = Color(0xFFD2C4D1),
            outline = Color(blendArgb(0xFF534457.toInt(), resolved.primaryArgb, 0.18f * intensity))
        )
        // Unlike the other presets, AURA_MATTE tints surfaceVariant with primary and outline with
        // tertiary rather than using the base colour.
        MusicThemePreset.AURA_MATTE -> darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = Color(blendArgb(0xFF17202B.toInt(), resolved.primaryArgb, 0.30f * intensity)),
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = Color(blendArgb(0xFF191C25.toInt(), resolved.secondaryArgb, 0.26f * intensity)),
            tertiary = tertiary,
            tertiaryContainer = Color(blendArgb(0xFF201A1E.toInt(), resolved.tertiaryArgb, 0.22f * intensity)),
            background = Color(blendArgb(0xFF05070B.toInt(), resolved.baseArgb, 0.11f * intensity)),
            onBackground = Color(0xFFF2F5F8),
            surface = Color(blendArgb(0xFF0D1117.toInt(), resolved.baseArgb, 0.14f * intensity)),
            onSurface = Color(0xFFF2F5F8),
            surfaceVariant = Color(blendArgb(0xFF171D26.toInt(), resolved.primaryArgb, 0.18f * intensity)),
            onSurfaceVariant = Color(0xFFC4CDD8),
            outline = Color(blendArgb(0xFF3A424D.toInt(), resolved.tertiaryArgb, 0.22f * intensity))
        )
        // BLUE_MATTE tints its outline with the secondary colour.
        MusicThemePreset.BLUE_MATTE -> darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            primaryContainer = Color(blendArgb(0xFF1B3457.toInt(), resolved.primaryArgb, 0.24f * intensity)),
            secondary = secondary,
            onSecondary = onSecondary,
            secondaryContainer = Color(blendArgb(0xFF22334A.toInt(), resolved.secondaryArgb, 0.20f * intensity)),
            tertiary = tertiary,
            tertiaryContainer = Color(blendArgb(0xFF302743.toInt(), resolved.tertiaryArgb, 0.16f * intensity)),
            background = Color(blendArgb(0xFF050B15.toInt(), resolved.baseArgb, 0.13f * intensity)),
            onBackground = Color(0xFFF0F4FA),
            surface = Color(blendArgb(0xFF0C1625.toInt(), resolved.baseArgb, 0.17f * intensity)),
            onSurface = Color(0xFFF0F4FA),
            surfaceVariant = Color(blendArgb(0xFF17263B.toInt(), resolved.baseArgb, 0.21f * intensity)),
            onSurfaceVariant = Color(0xFFC1CCDA),
            outline = Color(blendArgb(0xFF3C4C62.toInt(), resolved.secondaryArgb, 0.14f * intensity))
        )
    }
}

/**
 * Corner radii per preset, growing from small to extraLarge within each preset. A new preset also
 * needs a branch here.
 */
fun musicShapes(preset: MusicThemePreset): Shapes = when (preset) {
    MusicThemePreset.BASIC_BLACK -> Shapes(
        small = RoundedCornerShape(9.dp),
        medium = RoundedCornerShape(15.dp),
        large = RoundedCornerShape(20.dp),
        extraLarge = RoundedCornerShape(24.dp)
    )
    MusicThemePreset.BASIC_WHITE -> Shapes(
        small = RoundedCornerShape(14.dp),
        medium = RoundedCornerShape(21.dp),
        large = RoundedCornerShape(27.dp),
        extraLarge = RoundedCornerShape(32.dp)
    )
    MusicThemePreset.VELVET_MATTE -> Shapes(
        small = RoundedCornerShape(17.dp),
        medium = RoundedCornerShape(24.dp),
        large = RoundedCornerShape(30.dp),
        extraLarge = RoundedCornerShape(36.dp)
    )
    MusicThemePreset.AURA_MATTE -> Shapes(
        small = RoundedCornerShape(13.dp),
        medium = RoundedCornerShape(22.dp),
        large = RoundedCornerShape(28.dp),
        extraLarge = RoundedCornerShape(32.dp)
    )
    MusicThemePreset.BLUE_MATTE -> Shapes(
        small = RoundedCornerShape(7.dp),
        medium = RoundedCornerShape(12.dp),
        large = RoundedCornerShape(17.dp),
        extraLarge = RoundedCornerShape(21.dp)
    )
}

/**
 * Normalizes the customization once and uses that value both for the target scheme and for
 * LocalMusicThemeCustomization. The customizations map is provided exactly as passed in.
 */
@Composable
fun MusicTheme(
    preset: MusicThemePreset,
    aura: AuraPalette,
    customization: MusicThemeCustomization,
    customizations: Map<MusicThemePreset, MusicThemeCustomization>,
    onAuraPaletteChange: (AuraPalette) -> Unit,
    onCustomizationChange: (MusicThemePreset, MusicThemeCustomization) -> Unit,
    onCustomizationReset: (MusicThemePreset) -> Unit,
    content: @Composable () -> Unit
) {
    val normalizedCustomization = customization.normalized()
    val targetScheme = musicColorScheme(preset, aura, normalizedCustomization)
    // Adaptive presets fade over 2.2 seconds, presumably to soften palette changes as the image
    // changes; others take 520 ms. Only the five colours animated below transition, and every
    // other role switches at once.
    val animation = if (preset.isAdaptive) 2_200 else 520
    val primary by animateColorAsState(targetScheme.primary, tween(animation), label = "theme_primary")
    val secondary by animateColorAsState(targetScheme.secondary, tween(animation), label = "theme_secondary")
    val background by animateColorAsState(targetScheme.background, tween(animation), label = "theme_background")
    val surface by animateColorAsState(targetScheme.surface, tween(animation), label = "theme_surface")
    val surfaceVariant by animateColorAsState(targetScheme.surfaceVariant, tween(animation), label = "theme_surface_variant")
    // primaryContainer is rebuilt from the target surfaceVariant and the animated primary,
    // replacing the value musicColorScheme produced. This keeps it moving with primary during the
    // fade.
    val scheme = targetScheme.copy(
        primary = primary,
        primaryContainer = Color(
            blendArgb(
                targetScheme.surfaceVariant.toArgb(),
                primary.toArgb(),
                if (preset.isAdaptive) 0.20f else 0.10f
            )
        ),
        secondary = secondary,
        background = background,
        surface = surface,
        surfaceVariant = surfaceVariant
    )
    // Derived from MaterialTheme.typography as read here, which is the enclosing theme's
    // typography, not this one's; only weight and font family are overridden.
    val typography = androidx.compose.material3.Typography(
        headlineLarge = MaterialTheme.typography.headlineLarge.copy(
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        ),
        headlineMedium = MaterialTheme.typography.headlineMedium.copy(
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        ),
        titleLarge = MaterialTheme.typography.titleLarge.copy(
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        ),
        titleMedium = MaterialTheme.typography.titleMedium.copy(
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.SansSerif
        ),
        titleSmall = MaterialTheme.typography.titleSmall.copy(
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.SansSerif
        ),
        bodyLarge = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.SansSerif),
        bodyMedium = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.SansSerif),
        bodySmall = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.SansSerif),
        labelLarge = MaterialTheme.typography.labelLarge.copy(
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.SansSerif
        ),
        labelMedium = MaterialTheme.typography.labelMedium.copy(
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.SansSerif
        ),
        labelSmall = MaterialTheme.typography.labelSmall.copy(
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.SansSerif
        )
    )
    // The locals are provided inside MaterialTheme so that content sees both the new scheme and
    // the callbacks needed to change the palette or customizations.
    MaterialTheme(colorScheme = scheme, shapes = musicShapes(preset), typography = typography) {
        CompositionLocalProvider(
            LocalMusicThemePreset provides preset,
            LocalAuraPalette provides aura,
            LocalAuraPaletteUpdater provides onAuraPaletteChange,
            LocalMusicThemeCustomization provides normalizedCustomization,
            LocalMusicThemeCustomizations provides customizations,
            LocalMusicThemeCustomizationUpdater provides onCustomizationChange,
            LocalMusicThemeCustomizationResetter provides onCustomizationReset,
            content = content
        )
    }
}
