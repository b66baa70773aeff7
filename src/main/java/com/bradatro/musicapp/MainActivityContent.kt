/*
 * Builds the activity's Compose root: it collects the view model's state flows and the two
 * incoming launch flows, then shows either the login screen or the home screen with a bug report
 * overlay. Release bookkeeping uses one private preferences file: the last seen version code
 * decides the what's-new dialog, and a stored dismissed code plus a session-saved suppressed code
 * decide the startup update dialog. Side effects run as keyed effects: links and duplicate reviews
 * go back to the activity, a lifecycle effect follows the lifecycle owner, and the notification
 * permission is requested on first composition. At most one of the two startup dialogs shows at a
 * time.
 */
package com.bradatro.musicapp

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bradatro.musicapp.bugreport.BugReportHost
import com.bradatro.musicapp.data.SignupRequestForm
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The activity's content below the theme: the login screen while logged out, the home screen with
 * the bug report host after a login, incoming links and review launches, the notification
 * permission, the foreground observer and the startup dialogs.
 */
@Composable
fun MusicRoot(
    initialMusicLink: MutableStateFlow<String?>,
    initialDuplicateReview: MutableStateFlow<DuplicateReviewLaunch?>,
    selectedTheme: String,
    onThemeChanged: (String) -> Unit,
    onUsernameChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onRememberChanged: (Boolean) -> Unit,
    onLogin: () -> Unit,
    onRequestSignup: (SignupRequestForm) -> Unit,
    onClearSignupRequestFeedback: () -> Unit
) {
        // The cast requires this composable to be hosted by MainActivity; any other context throws
        // ClassCastException.
        val activity = LocalContext.current as MainActivity
        // viewModel() scopes AppViewModel to the nearest ViewModelStoreOwner, so the same instance
        // survives recomposition and configuration changes.
        val viewModel: AppViewModel = viewModel()
        val state by viewModel.state.collectAsState()
        val playerState by viewModel.playerState.collectAsState()
        val queueState by viewModel.queueState.collectAsState()
        val incomingMusicLink by initialMusicLink.collectAsState()
        val incomingDuplicateReview by initialDuplicateReview.collectAsState()
        // Remembered so every recomposition reads and writes the same preferences file, which
        // holds both the last seen and the dismissed version codes.
        val releasePrefs = remember {
            activity.applicationContext.getSharedPreferences("music_theme_preferences", Context.MODE_PRIVATE)
        }
        // Read once; only the install and update timestamps are used below.
        val packageInfo = remember {
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        }
        // Example with VERSION_CODE 12 and nothing stored: an updated install gives 11, so
        // highlights after 11 up to 12 are requested; a fresh install gives 12. The coerceAtLeast
        // keeps version code 0 from producing -1.
        val lastSeenReleaseVersionCode = remember {
            releasePrefs.getLong("last_seen_version_code", 0L).let { lastSeen ->
                when {
                    lastSeen > 0L -> lastSeen
                    // Upgraded installs without a stored value count as coming from the previous build.
                    packageInfo.lastUpdateTime > packageInfo.firstInstallTime -> (BuildConfig.VERSION_CODE - 1).coerceAtLeast(0).toLong()
                    else -> BuildConfig.VERSION_CODE.toLong()
                }
            }
        }
        // Computed once per composition entry; clearing it to an empty list hides the what's-new
        // dialog and lets the update dialog be considered.
        var releaseHighlights by remember {
            mutableStateOf(musicReleaseHighlightsSince(lastSeenReleaseVersionCode, BuildConfig.VERSION_CODE.toLong(), BuildConfig.VERSION_NAME))
        }
        // Kept in state as well as in preferences so a dismissal hides the dialog immediately
        // without rereading the file.
        var dismissedUpdateVersionCode by remember { mutableStateOf(releasePrefs.getLong("dismissed_update_version_code", 0L)) }
        // Saveable, so it survives configuration changes but not a fresh launch, and the offer
        // returns next session; 0 means nothing is suppressed.
        var suppressedUpdateVersionCode by rememberSaveable { mutableStateOf(0L) }
        // Recomputed on each recomposition; null unless an update is known, available, not already
        // downloading, and shouldShowStartupUpdate accepts it.
        val startupUpdate = state.updateInfo?.takeIf { update ->
            state.updateAvailable &&
                !state.updateDownloading &&
                shouldShowStartupUpdate(
                    loggedIn = state.loggedIn,
                    currentVersionCode = BuildConfig.VERSION_CODE.toLong(),
                    availableVersionCode = update.versionCode,
                    dismissedVersionCode = dismissedUpdateVersionCode,
                    suppressedVersionCode = suppressedUpdateVersionCode
                )
        }

        // The link is consumed before the view model handles it, so it is not handled twice.
        LaunchedEffect(incomingMusicLink) {
            activity.handleIncomingMusicLink(viewModel, incomingMusicLink)
        }
        // Keyed on login and server fields, so a review that arrived before login is tried again
        // once the user logs in or the server or user changes.
        LaunchedEffect(incomingDuplicateReview, state.loggedIn, state.baseUrl, state.activeBaseUrl, state.username) {
            activity.openDuplicateReviewIfAuthorized(viewModel, incomingDuplicateReview, state)
        }

        // Registered during composition so it exists before the effect below launches the
        // permission request.
        val notificationPermissionLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(), notificationLauncherCallback()
        )
        val lifecycleOwner = LocalLifecycleOwner.current
        // remember keeps one effect object per lifecycle owner; DisposableEffect disposes and
        // reruns it only when the owner changes.
        DisposableEffect(lifecycleOwner, effect = remember(lifecycleOwner) { LifecycleEffect(lifecycleOwner, viewModel) })

        // The Unit key runs this once when the root enters composition, not on each recomposition.
        LaunchedEffect(Unit) {
            activity.requestNotificationPermission(notificationPermissionLauncher)
        }

        if (!state.loggedIn) {
            // The base URL handler is remembered per view model so the login screen receives a
            // stable callback instance.
            LoginScreen(
                state = state,
                onUsername = onUsernameChanged,
                onPassword = onPasswordChanged,
                onBaseUrl = remember(viewModel) { updateBaseUrlHandler(viewModel) },
                onRemember = onRememberChanged,
                onLogin = onLogin,
                onRequestSignup = onRequestSignup,
                onClearSignupFeedback = onClearSignupRequestFeedback
            )
        } else {
            // The bug report host is drawn after the home screen inside the Box, so it sits above
            // it.
            Box(Modifier.fillMaxSize()) {
                // The theme travels as an id string and is converted to a preset here; selections
                // go back to the caller as ids.
                MusicHomeScreen(
                    viewModel = viewModel,
                    activity = activity,
                    state = state,
                    playerState = playerState,
                    queueState = queueState,
                    selectedTheme = MusicThemePreset.fromId(selectedTheme),
                    onThemeSelected = { newTheme -> onThemeChanged(newTheme.id) }
                )
                BugReportHost(
                    activity = activity,
                    uploadState = state.bugReportUpload,
                    onSubmit = remember(viewModel) { BugReportSubmitter(viewModel) },
                    onClearUploadState = remember(viewModel) { ClearBugReportUploadStatusAction(viewModel) }
                )
            }
        }

        // What's-new wins; the update dialog is only considered once the highlights list is empty.
        if (releaseHighlights.isNotEmpty()) {
            // Storing the current version code means the next launch takes the stored value path
            // and shows nothing until a newer build.
            WhatsNewDialog(
                highlights = releaseHighlights,
                onDismiss = {
                    releasePrefs.edit().putLong("last_seen_version_code", BuildConfig.VERSION_CODE.toLong()).apply()
                    releaseHighlights = emptyList()
                }
            )
        } else if (startupUpdate != null) {
            // Dismissing stores the update version so it is not offered again, and also marks
            // the current build as seen. Starting a download hides the dialog for this session only,
            // through the saveable suppression code.
            StartupUpdateDialog(
                currentVersionName = BuildConfig.VERSION_NAME,
                version = startupUpdate.versionName,
                onDownloadInstall = {
                    suppressedUpdateVersionCode = startupUpdate.versionCode
                    viewModel.downloadAndInstallUpdate(startupUpdate)
                },
                onDismiss = {
                    releasePrefs.edit().putLong("dismissed_update_version_code", startupUpdate.versionCode)
                        .putLong("last_seen_version_code", BuildConfig.VERSION_CODE.toLong()).apply()
                    dismissedUpdateVersionCode = startupUpdate.versionCode
                }
            )
        }
    }
