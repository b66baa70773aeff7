/*
 * Paints a full-screen Compose background whose soft radial colour zones drift and pulse while a
 * track plays, and freeze into a fixed frame when playback stops or the device has animations
 * turned off. MusicReactiveBackdrop reads the theme preset, palette and customization from
 * composition locals and checks the system animator setting. When animating, AnimatedMatteBackdrop
 * runs three endless float animations and feeds them into MatteBackdropCanvas. When static, fixed
 * values go to that same canvas, so both paths share one drawing routine. MatteBackdropCanvas lays
 * out preset-specific zones through drawZone, then adds an optional bottom fade.
 */
package com.bradatro.musicapp

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext

/**
 * Both branches derive the seed from the hash of the media id, with null treated as an empty
 * string, so a track keeps the same zone offset whether it is playing or paused.
 */
@Composable
fun MusicReactiveBackdrop(
    mediaId: String?,
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    drawBackground: Boolean = true
) {
    val preset = LocalMusicThemePreset.current
    val palette = LocalAuraPalette.current
    val customization = LocalMusicThemeCustomization.current
    val context = LocalContext.current
    val systemAnimationsEnabled = systemAnimationsEnabled(context)
    if (isPlaying && systemAnimationsEnabled) {
        AnimatedMatteBackdrop(
            preset = preset,
            palette = palette,
            customization = customization,
            seed = (mediaId ?: "").hashCode(),
            drawBackground = drawBackground,
            modifier = modifier
        )
    } else {
        // Static frame when paused or when system animations are off
        MatteBackdropCanvas(
            preset = preset,
            palette = palette,
            customization = customization,
            seed = (mediaId ?: "").hashCode(),
            driftX = 0f,
            driftY = 0f,
            breath = 0.98f,
            drawBackground = drawBackground,
            modifier = modifier
        )
    }
}

/**
 * On API 26 and above only the explicit animators flag counts; below that a duration scale above
 * zero enables motion. A null input on either path yields false, so an unknown setting keeps the
 * backdrop still.
 */
internal fun shouldEnableReactiveAnimations(
    sdkInt: Int,
    modernAnimatorsEnabled: Boolean? = null,
    legacyAnimatorDurationScale: Float? = null
): Boolean {
    return if (sdkInt >= Build.VERSION_CODES.O) {
        modernAnimatorsEnabled == true
    } else {
        legacyAnimatorDurationScale?.let { it > 0f } == true
    }
}

/**
 * Reads the animator state for the running SDK and passes it to shouldEnableReactiveAnimations.
 */
private fun systemAnimationsEnabled(context: Context): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        shouldEnableReactiveAnimations(
            sdkInt = Build.VERSION.SDK_INT,
            modernAnimatorsEnabled = Api26Impl.areAnimatorsEnabled()
        )
    } else {
        // A missing setting defaults to 1f and so enables animation, while a thrown exception
        // becomes null and disables it.
        val animatorScale = runCatching {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            )
        }.getOrNull()
        shouldEnableReactiveAnimations(
            sdkInt = Build.VERSION.SDK_INT,
            legacyAnimatorDurationScale = animatorScale
        )
    }
}

/**
 * The three animations use different periods of 16, 21 and 13 seconds, each reversing at its end,
 * so the horizontal drift, vertical drift and radius pulse fall in and out of step instead of
 * repeating as one loop.
 */
@Composable
private fun AnimatedMatteBackdrop(
    preset: MusicThemePreset,
    palette: AuraPalette,
    customization: MusicThemeCustomization,
    seed: Int,
    drawBackground: Boolean,
    modifier: Modifier
) {
    val transition = rememberInfiniteTransition(label = "organic_theme_fields")
    val driftX by transition.animateFloat(
        initialValue = -0.13f,
        targetValue = 0.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(16_000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "organic_theme_drift_x"
    )
    val driftY by transition.animateFloat(
        initialValue = -0.1f,
        targetValue = 0.12f,
        animationSpec = infiniteRepeatable(
            animation = tween(21_000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "organic_theme_drift_y"
    )
    // Breath scales every zone radius and ranges from 92% to 110% of the base size.
    val breath by transition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(13_000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "organic_theme_breath"
    )

    MatteBackdropCanvas(
        preset = preset,
        palette = palette,
        customization = customization,
        seed = seed,
        driftX = driftX,
        driftY = driftY,
        breath = breath,
        drawBackground = drawBackground,
        modifier = modifier
    )
}

/**
 * Colours are resolved before entering the Canvas lambda, so the draw block only captures plain
 * Color values. The basic black and white presets draw only the optional background fill.
 */
@Composable
private fun MatteBackdropCanvas(
    preset: MusicThemePreset,
    palette: AuraPalette,
    customization: MusicThemeCustomization,
    seed: Int,
    driftX: Float,
    driftY: Float,
    breath: Float,
    drawBackground: Boolean,
    modifier: Modifier
) {
    val background = MaterialTheme.colorScheme.background
    val colors = resolveThemeColors(preset, customization, palette)
    val primary = Color(colors.primaryArgb)
    val secondary = Color(colors.secondaryArgb)
    val tertiary = Color(colors.tertiaryArgb)
    val base = Color(colors.baseArgb)
    Canvas(modifier) {
        if (drawBackground) {
            drawRect(color = background)
        }
        if (preset != MusicThemePreset.BASIC_BLACK && preset != MusicThemePreset.BASIC_WHITE) {
            // Small per-track offset derived from the media id hash
            val variation = ((seed.toLong() and 0x7fff_ffffL) % 31L).toFloat() / 100f - 0.15f
            // Clamping bounds user intensity so zone alphas stay within a predictable range before
            // drawZone applies its own caps.
            val intensity = customization.intensity.coerceIn(0.35f, 1.25f)
            val adaptiveBase = 0.34f
            when (preset) {
                MusicThemePreset.BLUE_MATTE -> {
                    // The diagonal wash tilts as driftY changes: its start point moves down while
                    // its end point moves up by the same amount.
                    drawRect(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                primary.copy(alpha = 0.055f * intensity),
                                Color.Transparent,
                                secondary.copy(alpha = 0.04f * intensity)
                            ),
                            start = Offset(0f, size.height * (0.18f + driftY * 0.12f)),
                            end = Offset(size.width, size.height * (0.82f - driftY * 0.12f))
                        )
                    )
                    drawZone(
                        breath = breath,
                        preset = preset,
                        intensity = intensity,
                        color = primary,
                        strength = 0.05f,
                        x = 0.74f + driftX * 0.2f,
                        y = 0.34f,
                        radiusScale = 0.58f
                    )
                }
                MusicThemePreset.AURA_MATTE -> {
                    // Each of the four aura zones scales the drift by its own factor and sign, so
                    // the zones move against one another. Only the first zone uses the per-track
                    // variation.
                    drawZone(
                        breath, preset, intensity, primary, 0.28f,
                        0.14f + variation * 0.18f + driftX, 0.12f + driftY, 0.72f
                    )
                    drawZone(
                        breath, preset, intensity, secondary, 0.24f,
                        0.86f - driftX * 0.82f, 0.34f - driftY * 0.45f, 0.68f
                    )
                    drawZone(
                        breath, preset, intensity, tertiary, 0.218f,
                        0.24f - driftX * 0.62f, 0.72f + driftY * 0.54f, 0.64f
                    )
                    drawZone(
                        breath, preset, intensity, base, 0.138f,
                        0.82f + driftX * 0.34f, 0.88f - driftY * 0.58f, 0.58f
                    )
                }
                MusicThemePreset.VELVET_MATTE -> {
                    drawZone(
                        breath, preset, intensity, primary, 0.07f,
                        0.18f + driftX * 0.28f, 0.22f + driftY * 0.2f, 0.74f
                    )
                    drawZone(
                        breath, preset, intensity, secondary, 0.052f,
                        0.86f - driftX * 0.18f, 0.73f - driftY * 0.18f, 0.62f
                    )
                }
                else -> Unit
            }
            // Fade towards the background at the bottom on dark themes
            if (drawBackground && !preset.isLight) {
                // Without a start or end, the vertical gradient spans the whole canvas from
                // transparent at the top to the background colour at the bottom. Adaptive presets
                // use a lighter 0.34 end alpha instead of 0.48.
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            background.copy(alpha = 0.12f),
                            background.copy(
                                alpha = if (preset.isAdaptive) adaptiveBase else 0.48f
                            )
                        )
                    )
                )
            }
        }
    }
}

/**
 * x and y are fractions of the canvas width and height. Drift can push them outside 0..1, which
 * moves a zone partly off-screen.
 */
private fun DrawScope.drawZone(
    breath: Float,
    preset: MusicThemePreset,
    intensity: Float,
    color: Color,
    strength: Float,
    x: Float,
    y: Float,
    radiusScale: Float
) {
    val center = Offset(size.width * x, size.height * y)
    // Sizing from the larger dimension lets zones cover tall screens. On a 1000 by 2000 canvas
    // with radiusScale 0.58 and breath 1.0, the radius is 1160 pixels.
    val radius = size.maxDimension * radiusScale * breath
    val intense = preset == MusicThemePreset.AURA_MATTE
    // The aura preset gets caps twice as high as the others. With strength 0.28 and intensity
    // 1.25, the centre alpha is 0.35, under the 0.48 cap, and the middle stop is 0.133, under
    // 0.18.
    val outerCap = if (intense) 0.48f else 0.24f
    val innerCap = if (intense) 0.18f else 0.09f
    drawCircle(
        brush = Brush.radialGradient(
            listOf(
                color.copy(alpha = (strength * intensity).coerceAtMost(outerCap)),
                color.copy(alpha = (strength * intensity * 0.38f).coerceAtMost(innerCap)),
                Color.Transparent
            ),
            center = center,
            radius = radius
        ),
        radius = radius,
        center = center
    )
}
