/*
 * Hosts the app's Compose UI and turns incoming intents into observable state. The launch intent
 * and every later one are copied into two state flows, which the root screen reads as a music link
 * and a duplicate-review launch. onCreate builds the theme from shared preferences and in-memory
 * palette state, colours the system bars to match, and wraps the root screen, whose callbacks
 * forward login and signup input to the view model and save theme choices. onStop halts an active
 * bug recording when the activity stops for any reason other than a configuration change.
 */
package com.bradatro.musicapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bradatro.musicapp.bugreport.BugRecordingController
import com.bradatro.musicapp.bugreport.BugRecordingService
import com.bradatro.musicapp.bugreport.BugRecordingStatus
import com.bradatro.musicapp.bugreport.BugReportLog
import com.bradatro.musicapp.downloadreview.EXTRA_ACCOUNT_FINGERPRINT
import com.bradatro.musicapp.downloadreview.EXTRA_REVIEW_ID
import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : ComponentActivity() {
    /**
     * Holds the data string of the latest intent, or null when it has none; each new intent
     * overwrites it, so links are replaced, not queued.
     */
    internal val incomingMusicLink = MutableStateFlow<String?>(null)
    internal val incomingDuplicateReview = MutableStateFlow<DuplicateReviewLaunch?>(null)

    /**
     * Both flows are overwritten on every call, so an intent without data clears the previous link
     * instead of leaving it in place.
     */
    private fun captureIncomingIntent(targetIntent: Intent?) {
        incomingMusicLink.value = targetIntent?.dataString
        incomingDuplicateReview.value = duplicateReviewLaunch(
            action = targetIntent?.action,
            reviewId = targetIntent?.getStringExtra(EXTRA_REVIEW_ID),
            account = targetIntent?.getStringExtra(EXTRA_ACCOUNT_FINGERPRINT)
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this newest one rather than the launch
        // intent.
        setIntent(intent)
        captureIncomingIntent(intent)
    }

    override fun onStop() {
        // A rotation also stops the activity; skipping that case keeps a recording running across
        // the recreation.
        if (!isChangingConfigurations) {
            val bugReportState = BugRecordingController.state.value
            if (bugReportState.status == BugRecordingStatus.Recording) {
                BugRecordingService.stop(this)
                BugReportLog.event("lifecycle", "recording_stopped_when_app_left_foreground")
            }
        }
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        captureIncomingIntent(intent)
        setContent {
            val context = this
            // remember keeps one preferences handle across recompositions instead of looking it up
            // again on each one.
            val themePrefs = remember { context.getSharedPreferences("music_theme_preferences", MODE_PRIVATE) }
            // rememberSaveable keeps the chosen id across recreation; the stored id, or
            // AURA_MATTE's id when none is stored, is only the starting value.
            var selectedThemeId by rememberSaveable {
                mutableStateOf(themePrefs.getString(THEME_KEY, MusicThemePreset.AURA_MATTE.id) ?: MusicThemePreset.AURA_MATTE.id)
            }
            // The palette is not persisted, so each new composition starts from
            // AuraPalette.default.
            var auraPalette by remember { mutableStateOf(AuraPalette.default) }
            var themeCustomizations by remember {
                mutableStateOf(loadMusicThemeCustomizations(themePrefs))
            }
            val selectedTheme = MusicThemePreset.fromId(selectedThemeId)
            // A preset with no saved customization falls back to its default one.
            val selectedCustomization = themeCustomizations[selectedTheme] ?: defaultMusicThemeCustomization(selectedTheme)
            val themedColorScheme = musicColorScheme(
                preset = selectedTheme,
                aura = auraPalette,
                customization = selectedCustomization
            )
            // Keyed on the theme and background colour, so bar colours and icon contrast are
            // reapplied only when either changes; nothing needs undoing, hence the empty
            // onDispose.
            DisposableEffect(selectedTheme, themedColorScheme.background) {
                window.statusBarColor = themedColorScheme.background.toArgb()
                window.navigationBarColor = themedColorScheme.background.toArgb()
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    isAppearanceLightStatusBars = selectedTheme.isLight
                    isAppearanceLightNavigationBars = selectedTheme.isLight
                }
                onDispose { }
            }
            MusicTheme(
                preset = selectedTheme,
                aura = auraPalette,
                customization = selectedCustomization,
                customizations = themeCustomizations,
                onAuraPaletteChange = remember(selectedTheme) {
                    { nextPalette: AuraPalette ->
                        if (selectedTheme.isAdaptive && nextPalette != auraPalette) {
                            // Non-adaptive themes and repeated palettes are ignored; otherwise the
                            // factor is 0.72 while the palette is still the default and 0.42
                            // afterwards.
                            val blendFactor = if (auraPalette == AuraPalette.default) 0.72f else 0.42f
                            auraPalette = blendAuraPalettes(auraPalette, nextPalette, blendFactor)
                        }
                    }
                },
                onCustomizationChange = { preset, customization ->
                    val normalized = customization.normalized()
                    themeCustomizations = themeCustomizations + (preset to normalized)
                    saveMusicThemeCustomization(themePrefs, preset, normalized)
                },
                onCustomizationReset = { preset ->
                    val defaultCustomization = defaultMusicThemeCustomization(preset)
                    themeCustomizations = themeCustomizations + (preset to defaultCustomization)
                    resetMusicThemeCustomization(themePrefs, preset)
                }
            ) {
                val vm: AppViewModel = viewModel()
                val pendingReleaseHighlights by remember { mutableStateOf(emptyList<MusicReleaseHighlight>()) }
                // Saved across recreation because LaunchedEffect(Unit) runs again after a
                // rotation; the flag keeps checkForUpdate to one call.
                var startupUpdateCheckRequested by rememberSaveable { mutableStateOf(false) }
                // Marks the current release as seen when nothing is pending and checks for updates once
                LaunchedEffect(Unit) {
                    if (pendingReleaseHighlights.isEmpty()) {
                        // Stores the running build's version code as the last seen one when no
                        // highlights are pending.
                        themePrefs.edit().putLong("last_seen_version_code", BuildConfig.VERSION_CODE.toLong()).apply()
                    }
                    if (!startupUpdateCheckRequested) {
                        startupUpdateCheckRequested = true
                        vm.checkForUpdate()
                    }
                }
                // The flows themselves are passed, not their values, so links that arrive later
                // through onNewIntent still reach the screen.
                MusicRoot(
                    initialMusicLink = incomingMusicLink,
                    initialDuplicateReview = incomingDuplicateReview,
                    selectedTheme = selectedThemeId,
                    onThemeChanged = { nextThemeId ->
                        if (nextThemeId != selectedThemeId) {
                            // Only a different id is applied and written, which avoids a redundant
                            // preferences write and state change.
                            selectedThemeId = nextThemeId
                            themePrefs.edit().putString(THEME_KEY, nextThemeId).apply()
                        }
                    },
                    onUsernameChanged = vm::updateUsername,
                    onPasswordChanged = vm::updatePassword,
                    onRememberChanged = vm::toggleRemember,
                    onLogin = vm::login,
                    onRequestSignup = vm::requestSignup,
                    onClearSignupRequestFeedback = vm::clearSignupRequestFeedback
                )
            }
        }
    }
}
