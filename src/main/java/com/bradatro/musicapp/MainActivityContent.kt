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

/**
 * Holds the activity and the theme state the composable needs. The theme choice is written to
 * themePrefs and mirrored into selectedThemeId so the caller sees the change.
 */
private class MainActivityContent(
    private val activity: MainActivity,
    private val selectedTheme: MusicThemePreset,
    private val themePrefs: SharedPreferences,
    private val selectedThemeId: MutableState<String>
) {
    @Composable
    fun Content() {
        val viewModel: AppViewModel = viewModel()
        val state by viewModel.state.collectAsState()
        val playerState by viewModel.playerState.collectAsState()
        val mediaController by viewModel.mediaController.collectAsState()
        val queueState by viewModel.queueState.collectAsState()
        val incomingMusicLink by activity.incomingMusicLink.collectAsState()
        val incomingDuplicateReview by activity.incomingDuplicateReview.collectAsState()
        // Prefs and package info are read once and kept across recompositions, so no disk or
        // package lookup runs on each frame.
        val releasePrefs = remember {
            activity.applicationContext.getSharedPreferences("music_release_preferences", Context.MODE_PRIVATE)
        }
        val packageInfo = remember {
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        }
        val lastSeenReleaseVersionCode = remember {
            // A stored code above zero always wins; the install-time fallbacks below apply only
            // until a code has been written.
            releasePrefs.getLong("last_seen_version_code", 0L).let { lastSeen ->
                when {
                    lastSeen > 0L -> lastSeen
                    // Upgraded installs without a stored value count as coming from the previous build.
                    packageInfo.lastUpdateTime > packageInfo.firstInstallTime -> 103.coerceAtLeast(0).toLong()
                    else -> 104L
                }
            }
        }
        // Worked out once per composition from the last-seen code. It is cleared to empty on
        // dismiss, which also ends the "new build" check in the first effect on later launches.
        var releaseHighlights by remember {
            mutableStateOf(musicReleaseHighlightsSince(lastSeenReleaseVersionCode, 104L, "2.8.7"))
        }
        // This starts from the stored value and is updated in memory on dismiss, so the dialog
        // closes at once without reading prefs again.
        var dismissedUpdateVersionCode by remember { mutableStateOf(releasePrefs.getLong("dismissed_update_version_code", 0L)) }
        // This lasts only for the saved UI state and is never written to prefs. After "download
        // and install" it hides the dialog for that version in this session only, while a
        // dismissal is stored for good.
        var suppressedUpdateVersionCode by rememberSaveable { mutableStateOf(0L) }
        var startupUpdateCheckRequested by rememberSaveable { mutableStateOf(false) }
        // This is null unless an update is available, no download is running and
        // shouldShowStartupUpdate accepts it. The dialog depends only on this value.
        val startupUpdate = state.updateInfo?.takeIf { update ->
            state.updateAvailable &&
                !state.updateDownloading &&
                shouldShowStartupUpdate(
                    loggedIn = state.loggedIn,
                    currentVersionCode = 104L,
                    availableVersionCode = update.versionCode,
                    dismissedVersionCode = dismissedUpdateVersionCode,
                    suppressedVersionCode = suppressedUpdateVersionCode
                )
        }

        // If nothing is new, the current build is recorded at once. Otherwise it is recorded only
        // when the dialog is dismissed, so the highlights come back on every launch until the user
        // closes them.
        LaunchedEffect(Unit) {
            if (releaseHighlights.isEmpty()) {
                releasePrefs.edit().putLong("last_seen_version_code", 104L).apply()
            }
            // The flag is saveable, so a recreated activity reruns this effect without asking for
            // updates a second time.
            if (!startupUpdateCheckRequested) {
                startupUpdateCheckRequested = true
                viewModel.checkForUpdates()
            }
        }

        // The link is consumed only after the view model has received it. Navigating to the bottom
        // first gives the action below a known starting screen.
        LaunchedEffect(incomingMusicLink) {
            val url = incomingMusicLink ?: return@LaunchedEffect
            viewModel.onNavigateBottom()
            // This covers both actions, so a new MusicHostedDeepLinkAction value will not compile
            // here until it is handled.
            when (url.musicCoverArtHostedUrlAction()) {
                MusicHostedDeepLinkAction.OpenPublicTrack -> viewModel.onOpenPublicTrackForPlayback()
                MusicHostedDeepLinkAction.OpenCoverArtViewer -> viewModel.onOpenCoverArtViewer()
            }
            viewModel.onIncomingMusicLink(url)
            activity.consumeIncomingMusicLink()
        }
        // Keyed on login and server fields, so a request that arrives while logged out stays
        // pending. It is handled and consumed once login completes or the server or user changes.
        LaunchedEffect(incomingDuplicateReview, state.loggedIn, state.baseUrl, state.activeBaseUrl, state.username) {
            val request = incomingDuplicateReview ?: return@LaunchedEffect
            // This returns before the consume call, which keeps the request for the next run.
            if (!state.loggedIn) return@LaunchedEffect
            // Viewer requests open the given groups directly. Any other request goes to picks and
            // starts a fresh duplicate check that jumps to its results.
            if (request.isViewerRequest) {
                viewModel.onNavigateBottom()
                viewModel.onOpenDuplicateReviewViewer(request.groupIds)
            } else {
                viewModel.onNavigatePicks()
                viewModel.onCheckInternetDuplicates(autoJump = true)
            }
            activity.consumeDuplicateReviewLaunch()
        }

        // The result is ignored, and a denial is never asked about again in this effect.
        val notificationPermissionLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { _ -> }
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the owner, so a new owner gets a new observer and the old one is removed in
        // onDispose.
        DisposableEffect(lifecycleOwner) {
            val observer = AppForegroundObserver(viewModel)
            lifecycleOwner.lifecycle.addObserver(observer)
            // This runs when the composition starts with the owner already at STARTED or beyond.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                viewModel.onAppForeground()
            }
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        LaunchedEffect(Unit) {
            activity.consumePendingNotificationOpen()
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
            // versions skip the prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permission = android.Manifest.permission.POST_NOTIFICATIONS
                val already = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
                if (!already) {
                    notificationPermissionLauncher.launch(permission)
                }
            }
        }

        // Checks run in priority order. Logged out hides every other state, and "Offline mode"
        // needs both no network and offline mode switched on. Loading wins over auto refresh.
        LaunchedEffect(state.loggedIn, state.networkOnline, state.offlineMode, state.loading, state.autoRefreshing) {
            val message = when {
                !state.loggedIn -> "Music login required"
                !state.networkOnline && state.offlineMode -> "Offline mode"
                !state.networkOnline -> "No internet – local offline last"
                state.loading -> "Music loading…"
                state.autoRefreshing -> "Music refreshing…"
                else -> "Music ready"
            }
            AppStatus.set(message)
        }

        // Order matters: the offline-mode playback case must come before the general "Playback
        // failed" match, or it would never be reached. Matching ignores case. The full error
        // always goes along as the detail.
        LaunchedEffect(state.error) {
            val error = state.error
            when {
                error == null -> Unit
                error.contains("Playback failed", ignoreCase = true) && state.offlineMode ->
                    AppStatus.set("Offline playback failed – switching to server mode may help", error)
                error.contains("Playback failed", ignoreCase = true) ->
                    AppStatus.set("Playback failed – tap refresh or reconnect", error)
                error.contains("not cached offline", ignoreCase = true) ->
                    AppStatus.set("Track not offline-cached – connect and download for offline", error)
                error.contains("no longer available", ignoreCase = true) ->
                    AppStatus.set("Track no longer available – refresh library", error)
                else ->
                    AppStatus.set(error.take(120).ifBlank { "Music service error" }, error)
            }
        }

        // This writes the same status as the effects above. Whichever effect runs last decides the
        // text shown.
        LaunchedEffect(playerState.mediaId, playerState.isPlaying) {
            if (playerState.mediaId.isBlank()) {
                AppStatus.set("Music ready · no track selected")
            } else {
                AppStatus.set(if (playerState.isPlaying) "Playing music" else "Music paused")
            }
        }

        // Logged-out users see only the login screen. The home screen and bug report host exist
        // only while logged in.
        if (!state.loggedIn) {
            LoginScreen(
                state = state,
                onServerUrlChange = viewModel::onServerUrlChange,
                onPublicAddressChange = viewModel::onPublicAddressChange,
                onUsernameChange = viewModel::onUsernameChange,
                onPasswordChange = viewModel::onPasswordChange,
                onAllowInsecureTlsChange = viewModel::onInsecureTlsChange,
                onOfflineModeChange = viewModel::onOfflineModeChange,
                onLogin = { viewModel.login() }
            )
        } else {
            Box(Modifier.fillMaxSize()) {
                MusicHomeScreen(
                    state = state,
                    playerState = playerState,
                    mediaController = mediaController,
                    queueState = queueState,
                    onRefresh = viewModel::refreshLibrary,
                    onToggleNetworkMode = viewModel::toggleNetworkMode,
                    onUpdateReleaseBrief = viewModel::updateReleaseBrief,
                    onLogout = { activity.logoutFromUi(viewModel) },
                    onPlayTrack = viewModel::onPlayTrack,
                    onPlayPause = viewModel::onPlayPause,
                    onSearchQueryChange = viewModel::onSearchQueryChange,
                    onClearSearch = viewModel::onClearSearch,
                    onToggleHeader = viewModel::toggleHeaderCollapsed,
                    onToggleSearch = viewModel::toggleSearchPanel,
                    onToggleToolbarZoom = viewModel::toggleToolbarZoom,
                    onSetLibraryLayoutMode = viewModel::setLibraryLayoutMode,
                    onNavigate = viewModel::onNavigate,
                    onNavigateUp = viewModel::onNavigateUp,
                    onNavigateBottom = viewModel::onNavigateBottom,
                    onNavigatePlaybackQueue = viewModel::onNavigatePlaybackQueue,
                    onNavigateCoverArtViewer = viewModel::onOpenCoverArtViewer,
                    onNavigatePublicTrack = viewModel::onOpenPublicTrackForPlayback,
                    onNavigateInternetDuplicates = viewModel::onNavigateInternetDuplicates,
                    onCheckInternetDuplicates = viewModel::onCheckInternetDuplicates,
                    onCheckAllInternetDuplicates = viewModel::onCheckAllInternetDuplicates,
                    onCloseInternetDuplicateResults = viewModel::onCloseInternetDuplicateResults,
                    onOpenDuplicateReviewTab = viewModel::onOpenDuplicateReviewTab,
                    onCloseDuplicateReviewTab = viewModel::onCloseDuplicateReviewTab,
                    onEmptyTrashDuplicateReview = viewModel::emptyDuplicateReviewTrash,
                    onDismissInternetDuplicateConfirm = viewModel::onDismissInternetDuplicateConfirm,
                    onConfirmRedundantDelete = viewModel::onConfirmRedundantDelete,
                    onConfirmDeleteAllRedundant = viewModel::onConfirmDeleteAllRedundant,
                    onConfirmDeleteRedundantInMixedGroup = viewModel::onConfirmDeleteRedundantInMixedGroup,
                    onConfirmDeleteAllRedundantInMixedGroups = viewModel::onConfirmDeleteAllRedundantInMixedGroups,
                    onConfirmDeleteAllRedundantDuplicateGroups = viewModel::onConfirmDeleteAllRedundantDuplicateGroups,
                    onOpenGroupWinnerInPlayer = viewModel::onOpenGroupWinnerInPlayer,
                    onOpenInternetDuplicateCandidateInPlayer = viewModel::onOpenInternetDuplicateCandidateInPlayer,
                    onRevealInAdvancedSearch = viewModel::onRevealInAdvancedSearch,
                    onJumpToDuplicateGroupInItems = viewModel::onJumpToDuplicateGroupInItems,
                    onAddGroupWinnerToBottomQueue = viewModel::addGroupWinnerToBottomQueue,
                    onAddInternetDuplicateCandidateToBottomQueue = viewModel::addInternetDuplicateCandidateToBottomQueue,
                    onMarkDuplicateGroupReviewed = viewModel::markDuplicateGroupReviewed,
                    onUnmarkDuplicateGroupReviewed = viewModel::unmarkDuplicateGroupReviewed,
                    onDismissRenameAfterMerge = { viewModel.onDismissRenameAfterMerge(openRenameUi = false) },
                    onConfirmRenameAfterMerge = { viewModel.onDismissRenameAfterMerge(openRenameUi = true) },
                    onSeek = viewModel::seekTo,
                    onPrevious = viewModel::onPrevious,
                    onNext = viewModel::onNext,
                    onShuffleChange = viewModel::onShuffleChange,
                    onRepeatModeChange = viewModel::onRepeatModeChange,
                    onMiniPlayerExpandedChange = viewModel::onMiniPlayerExpandedChange,
                    onCategorySelected = viewModel::onCategorySelected,
                    onCreatePlaylist = viewModel::createPlaylistFromName,
                    onBrowseCategorySelected = viewModel::onBrowseCategorySelected,
                    onTeamPlaylistSelected = viewModel::onTeamPlaylistSelected,
                    onMoodPlaylistSelected = viewModel::onMoodPlaylistSelected,
                    onRenamePlaylist = viewModel::onRenamePlaylist,
                    onDeletePlaylist = viewModel::onDeletePlaylist,
                    onRemoveTrackFromCurrentPlaylist = viewModel::removeTrackFromCurrentPlaylist,
                    onResetPlaylistPresentation = viewModel::resetPlaylistPresentation,
                    onConfirmPickedPlaylistsPlaylist = viewModel::onConfirmPickedPlaylistsPlaylist,
                    onDismissPickedPlaylistConfirm = viewModel::onDismissPickedPlaylistConfirm,
                    onMinimizePlaylist = viewModel::onMinimizePlaylist,
                    onRestorePlaylist = viewModel::onRestorePlaylist,
                    onReorderQueue = viewModel::reorderPlaybackQueue,
                    onRemoveQueueItem = viewModel::removeFromQueue,
                    onOpenMiniPlayerQueue = viewModel::openMiniPlayerQueue,
                    onOpenQueueFolder = viewModel::openQueueFolder,
                    onCloseQueueFolder = viewModel::closeQueueFolder,
                    onToggleQueuePin = viewModel::toggleQueuePin,
                    onToggleQueueCompletedFolder = viewModel::toggleQueueCompletedFolderCollapse,
                    onRestartQueue = viewModel::restartQueueFromBeginning,
                    onClearQueueHistory = viewModel::clearQueueHistory,
                    onDeleteQueueHistoryRecord = viewModel::deleteQueueHistoryRecord,
                    onDeleteAllQueueHistory = viewModel::deleteAllQueueHistory,
                    onClearReliabilityReport = viewModel::clearReliabilityReport,
                    onPauseReliabilityReporting = viewModel::pauseReliabilityReporting,
                    onResumeReliabilityReporting = viewModel::resumeReliabilityReporting,
                    onClearPlaybackQueue = viewModel::clearPlaybackQueue,
                    onClearPlayHistory = viewModel::clearPlayHistory,
                    onDeletePlayHistoryRecord = viewModel::deletePlayHistoryRecord,
                    onDeleteAllPlayHistory = viewModel::deleteAllPlayHistory,
                    onEditRating = viewModel::editCurrentTrackRating,
                    onDeleteCurrentTrack = viewModel::confirmDeleteCurrentTrack,
                    onToggleFavoriteCurrentTrack = viewModel::toggleFavoriteCurrentTrack,
                    onLoadLyricsForCurrentTrack = viewModel::loadLyricsForCurrentTrack,
                    onToggleFullscreenLyrics = viewModel::toggleFullscreenLyrics,
                    onSeekAbsoluteMs = viewModel::seekToAbsoluteMs,
                    onSubmitLyricsCorrection = viewModel::submitLyricsCorrection,
                    onSetNightModeSchedule = viewModel::setNightModeSchedule,
                    onSetLyricsAutoScroll = viewModel::setLyricsAutoScroll,
                    onSetQueueShowVersionsOfSameSong = viewModel::setQueueShowVersionsOfSameSong,
                    onSetStartOnQueueHistoryPage = viewModel::setStartOnQueueHistoryPage,
                    onSetQueueZeroHitVersionCleanup = viewModel::setQueueZeroHitVersionCleanup,
                    onSetQueueAutoMoveCompletedToHistory = viewModel::setQueueAutoMoveCompletedToHistory,
                    onSetQueueKeepLastCompleted = viewModel::setQueueKeepLastCompleted,
                    onSetQueueCompletedFolder = viewModel::setQueueCompletedFolder,
                    onSetQueueTolerateMinorTagFields = viewModel::setQueueTolerateMinorTagFields,
                    onSetQueueLargeLibraryMode = viewModel::setQueueLargeLibraryMode,
                    onSetQueuePinRecentlyAdded = viewModel::setQueuePinRecentlyAdded,
                    onSetDuplicateGroupSortMode = viewModel::setDuplicateGroupSortMode,
                    onSetStartCollapsedOnAppLaunch = viewModel::setStartCollapsedOnAppLaunch,
                    onSetLiteRecommendedMode = viewModel::setLiteRecommendedMode,
                    onSetMenuPosition = viewModel::setMenuPosition,
                    onSetAutoCheckInternetDuplicates = viewModel::setAutoCheckInternetDuplicates,
                    onSetEnableScheduledReliabilityServerSync = viewModel::setEnableScheduledReliabilityServerSync,
                    onManualReliabilitySync = viewModel::syncReliabilityReportManually,
                    onForceReliabilityRemapAndResend = viewModel::forceReliabilityRemapAndResend,
                    onJumpToDuplicateGroupFromPlaylist = viewModel::onJumpToDuplicateGroupFromPlaylist,
                    selectedTheme = selectedTheme,
                    onThemeSelected = { newTheme ->
                        themePrefs.edit().putString(MusicThemePref.KEY, newTheme.storageId).apply()
                        selectedThemeId.value = newTheme.storageId
                    },
                    onRestoreDefaultsFromServer = {
                        viewModel.restoreAllDefaultsFromServer(activity, state, playerState)
                    }
                )
                BugReportHost(
                    activity = activity,
                    upload = state.bugReportUpload,
                    onRequest = viewModel::requestBugReport,
                    onDismiss = viewModel::dismissBugReport
                )
            }
        }

        // The what's-new dialog takes precedence. A pending startup update is offered only after
        // the highlights are dismissed, and never both at once.
        if (releaseHighlights.isNotEmpty()) {
            WhatsNewDialog(
                highlights = releaseHighlights,
                onDismiss = {
                    releasePrefs.edit().putLong("last_seen_version_code", 104L).apply()
                    releaseHighlights = emptyList()
                }
            )
        } else if (startupUpdate != null) {
            // Dismissing stores the update version so it is not offered again, and also marks
            // build 104 as seen. Starting a download hides the dialog for this session only,
            // through the saveable suppression code.
            StartupUpdateDialog(
                currentVersionName = "2.8.7",
                version = startupUpdate.versionName,
                onDownloadInstall = {
                    suppressedUpdateVersionCode = startupUpdate.versionCode
                    viewModel.downloadAndInstallUpdate(startupUpdate)
                },
                onDismiss = {
                    releasePrefs.edit().putLong("dismissed_update_version_code", startupUpdate.versionCode)
                        .putLong("last_seen_version_code", 104L).apply()
                    dismissedUpdateVersionCode = startupUpdate.versionCode
                }
            )
        }
    }
}
