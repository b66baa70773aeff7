/*
 * Renders the body of the home screen for the selected bottom tab, choosing among seven screens
 * (Home, DjAi, Library, Queue, Playlists, Settings, Folders) by the value held in
 * selectedTabState. The constructor receives the current app state, some derived track lists and a
 * large set of callbacks, and each branch hands its screen the slices and callbacks it needs. Tab
 * switches and the library's open-with filters are done by writing to MutableState holders that
 * the caller owns, so those writes recompose this content. The Library branch puts off its heavy
 * screen for one composition pass, using a local flag set by a LaunchedEffect.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.DuplicateItem
import com.bradatro.musicapp.data.MusicDownloadHistoryItem
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.SignupReviewAction
import com.bradatro.musicapp.data.SmtpSettingsUpdate
import com.bradatro.musicapp.player.PlayerUiState

import androidx.compose.foundation.layout.PaddingValues

/**
 * Holds no state of its own apart from the library's ready flag: everything it shows comes from
 * constructor values, and everything it changes goes through the injected callbacks or the shared
 * MutableState and MutableFloatState holders. Implementing the composable function type lets an
 * instance be passed wherever a composable lambda with no arguments is expected, so the caller
 * builds one per recomposition with fresh values. The caller must supply holders that outlive this
 * object, because the object itself is rebuilt each time and would lose anything it remembered
 * only in fields.
 */
internal class MusicHomeScreenTabContent(
    private val state: AppUiState,
    private val recent: List<MusicTrack>,
    private val suggested: List<MusicTrack>,
    private val topTracks: List<MusicTrack>,
    private val currentTrack: MusicTrack?,
    private val sharedPlayerState: PlayerUiState,
    private val onReconnect: () -> Unit,
    private val onPlayTrack: (MusicTrack) -> Unit,
    private val onQueueTrack: (MusicTrack) -> Unit,
    private val onRefreshMusicAiHome: () -> Unit,
    private val onRefreshPresence: () -> Unit,
    private val onCreateJam: (String?) -> Unit,
    private val onJoinJam: (String) -> Unit,
    private val onLeaveJam: () -> Unit,
    private val onRefreshJam: () -> Unit,
    private val padding: PaddingValues,
    private val generatedDjTracks: List<MusicTrack>,
    private val onGenerateMusicAiPlaylist: (String) -> Unit,
    private val onPlayMusicAiMix: () -> Unit,
    private val onAutoDownloadForYou: () -> Unit,
    private val onAppendMusicAiMix: () -> Unit,
    private val onSaveMusicAiMix: (String) -> Unit,
    private val librarySharedOrderSeed: Long,
    private val queueState: QueueUiState,
    private val downloadedIds: Set<String>,
    private val onQuery: (String) -> Unit,
    private val onToggleFavorites: (Boolean) -> Unit,
    private val onToggleDownloaded: (Boolean) -> Unit,
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val onToggleSearchOnlinePlaylists: (Boolean) -> Unit,
    private val onLoadMoreOnlineResults: () -> Unit,
    private val onResolveInternetLink: (String) -> Unit,
    private val onClearInternetLink: () -> Unit,
    private val onDownloadInternetSelection: (List<MusicInternetItem>, Boolean, String) -> Unit,
    private val onOpenInternetDuplicateReviews: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val onLoadPlaylists: () -> Unit,
    private val onCreatePlaylist: (String) -> Unit,
    private val onRenamePlaylist: (Int, String) -> Unit,
    private val onDeletePlaylist: (Int) -> Unit,
    private val onPlayTracks: (List<MusicTrack>) -> Unit,
    private val onToggleFavorite: (MusicTrack) -> Unit,
    private val onAddTracksToPlaylist: (Int, List<MusicTrack>) -> Unit,
    private val onCreatePlaylistWithTracks: (String, List<MusicTrack>) -> Unit,
    private val onAddTracksToFavorites: (List<MusicTrack>) -> Unit,
    private val onEditTrackMetadata: (MusicTrack, String, String, String, (String?) -> Unit) -> Unit,
    private val onDeleteTrack: (MusicTrack) -> Unit,
    private val onPreviewOnlineTrack: (MusicInternetItem) -> Unit,
    private val onDownloadOnlineTrack: (MusicInternetItem, Boolean) -> Unit,
    private val onLoadDownloadHistory: (Boolean) -> Unit,
    private val onRetryDownloadHistory: (MusicDownloadHistoryItem) -> Unit,
    private val onDeleteDownloadHistory: (MusicDownloadHistoryItem) -> Unit,
    private val onMoveQueueItem: (Int, Int) -> Unit,
    private val onRemoveQueueItem: (Int) -> Unit,
    private val onRemoveAutoQueueItem: (MusicTrack) -> Unit,
    private val onPlayQueueIndex: (Int) -> Unit,
    private val onClearQueue: () -> Unit,
    private val onSaveQueueToPlaylist: (Int) -> Unit,
    private val onCreatePlaylistFromQueue: (String) -> Unit,
    private val onPlayHistoryTrack: (MusicTrack) -> Unit,
    private val onRemoveQueueHistoryTrack: (MusicTrack) -> Unit,
    private val onClearQueueHistory: () -> Unit,
    private val onLoadPublicPlaylists: () -> Unit,
    private val onLoadMorePublicPlaylists: () -> Unit,
    private val onSetPlaylistPublic: (Int, Boolean) -> Unit,
    private val onRemovePlaylistTrack: (Int, MusicTrack) -> Unit,
    private val onReorderPlaylist: (Int, List<MusicTrack>) -> Unit,
    private val onCopyPublicPlaylist: (String, String) -> Unit,
    private val onToggleOffline: (Boolean) -> Unit,
    private val onCheckUpdate: () -> Unit,
    private val onInstallUpdate: () -> Unit,
    private val onLogout: () -> Unit,
    private val onLoadSignupRequests: () -> Unit,
    private val onReviewSignupRequest: (Int, SignupReviewAction) -> Unit,
    private val onLoadSmtpSettings: () -> Unit,
    private val onSaveSmtpSettings: (SmtpSettingsUpdate) -> Unit,
    private val onTestSmtpSettings: (String) -> Unit,
    private val onLoadCodexDashboard: () -> Unit,
    private val onSetCodexSupervisorEnabled: (Boolean) -> Unit,
    private val onLoadCodexRun: (String) -> Unit,
    private val onLoadValidatedUsers: () -> Unit,
    private val onSetUserAdmin: (Int, Boolean) -> Unit,
    private val onSetUserMusicAccess: (Int, Boolean) -> Unit,
    private val onUpdateMusicUser: (Int, String, String) -> Unit,
    private val onDeleteMusicUser: (Int) -> Unit,
    private val selectedTheme: MusicThemePreset,
    private val onThemeSelected: (MusicThemePreset) -> Unit,
    private val onStartBugReport: () -> Unit,
    private val onLoadFolders: () -> Unit,
    private val onToggleFolder: (Int, Boolean) -> Unit,
    private val onSelectAllFolders: () -> Unit,
    private val onClearFolders: () -> Unit,
    private val onMakePrivateMusicPublic: () -> Unit,
    private val onToggleDupSimilar: (Boolean) -> Unit,
    private val onKeepDupRule: (DupKeepRule) -> Unit,
    private val onScanDuplicates: () -> Unit,
    private val onDeleteExactDuplicates: () -> Unit,
    private val onDeleteDuplicateItem: (DuplicateItem) -> Unit,
    private val selectedTabState: MutableState<BottomTab>,
    private val showNowPlayingState: MutableState<Boolean>,
    private val openLibraryWithFavoritesState: MutableState<Boolean>,
    private val openLibraryWithPlaylistIdState: MutableState<Int?>,
    private val openLibraryWithGenreState: MutableState<String?>,
    private val openLibraryWithMoodState: MutableState<String?>,
    private val openLibraryWithTagState: MutableState<String?>,
    private val downloadTargetState: MutableState<MusicTrack?>,
    private val playlistTargetState: MutableState<MusicTrack?>,
    private val libraryPlayerCollapseProgressState: MutableFloatState,
    private val onRefreshServers: () -> Unit,
    private val serverDraftState: MutableState<String>,
    private val showServerSwitcherState: MutableState<Boolean>,
) : @Composable () -> Unit {
    // Runs as the composable body. Because it reads selectedTabState.value, a write to that holder
    // from any branch's navigation lambda recomposes this function and swaps the displayed screen.
    @Composable
    override fun invoke() {
        // Every tab not named below falls into the trailing else branch, which renders nothing, so
        // adding a BottomTab value without adding a branch here leaves the area blank.
        selectedTabState.value.let { currentTab ->
            when (currentTab) {
                // Home gets read-only data plus navigation lambdas that only write the shared
                // holders. Each genre, mood or tag opener sets its own filter and sets the other
                // two to null, clears favorites and the playlist id, and only then selects
                // Library, so at most one of genre, mood and tag is set when the library opens.
                // The artists opener clears only favorites and the playlist id, and leaves genre,
                // mood and tag as they were. Opening DJ AI starts a refresh before it switches
                // tabs.
                BottomTab.Home -> HomeContent(
                    state = state,
                    tracks = recent,
                    suggested = suggested,
                    topTracks = topTracks,
                    playlists = state.playlists,
                    playlistItems = state.playlistItems,
                    currentTrack = currentTrack,
                    playerState = sharedPlayerState,
                    offlineMode = state.offlineMode,
                    onReconnect = onReconnect,
                    onPlayTrack = onPlayTrack,
                    onQueueTrack = onQueueTrack,
                    onSelectTab = { tab -> selectedTabState.value = tab },
                    onOpenNowPlaying = { showNowPlayingState.value = true },
                    onOpenDjAi = {
                        onRefreshMusicAiHome()
                        selectedTabState.value = BottomTab.DjAi
                    },
                    onOpenPlaylistsAi = { selectedTabState.value = BottomTab.Playlists },
                    onOpenArtists = {
                        openLibraryWithFavoritesState.value = false
                        openLibraryWithPlaylistIdState.value = null
                        selectedTabState.value = BottomTab.Library
                    },
                    onOpenLibraryWithGenre = { genre ->
                        openLibraryWithFavoritesState.value = false
                        openLibraryWithPlaylistIdState.value = null
                        openLibraryWithGenreState.value = genre
                        openLibraryWithMoodState.value = null
                        openLibraryWithTagState.value = null
                        selectedTabState.value = BottomTab.Library
                    },
                    onOpenLibraryWithMood = { mood ->
                        openLibraryWithFavoritesState.value = false
                        openLibraryWithPlaylistIdState.value = null
                        openLibraryWithGenreState.value = null
                        openLibraryWithMoodState.value = mood
                        openLibraryWithTagState.value = null
                        selectedTabState.value = BottomTab.Library
                    },
                    onOpenLibraryWithTag = { tag ->
                        openLibraryWithFavoritesState.value = false
                        openLibraryWithPlaylistIdState.value = null
                        openLibraryWithGenreState.value = null
                        openLibraryWithMoodState.value = null
                        openLibraryWithTagState.value = tag
                        selectedTabState.value = BottomTab.Library
                    },
                    onRefreshPresence = onRefreshPresence,
                    onCreateJam = onCreateJam,
                    onJoinJam = onJoinJam,
                    onLeaveJam = onLeaveJam,
                    onRefreshJam = onRefreshJam,
                    queueState = queueState,
                    modifier = Modifier.fillMaxSize().testTag("home_tab").padding(padding).padding(horizontal = 16.dp, vertical = 8.dp),
                )

                // The DJ screen takes the suggested list, the discovery data, the generated
                // playlist and the generated tracks as separate inputs, and its refresh is the
                // same callback that Home calls before it switches here. Unlike the other tabs,
                // this modifier has no test tag. The scaffold padding is applied before the extra
                // 16 by 8 dp spacing, so that spacing sits inside the insets instead of replacing
                // them.
                BottomTab.DjAi -> DjAiScreen(
                    state = state,
                    suggestedTracks = suggested,
                    discovery = state.djDiscovery,
                    generatedPlaylist = state.djGeneratedPlaylist,
                    generatedTracks = generatedDjTracks,
                    onGeneratePlaylist = onGenerateMusicAiPlaylist,
                    onPlayMix = onPlayMusicAiMix,
                    onRefresh = onRefreshMusicAiHome,
                    onAutoDownload = onAutoDownloadForYou,
                    onPlayTrack = onPlayTrack,
                    onQueueTrack = onQueueTrack,
                    onAppendMix = onAppendMusicAiMix,
                    onSaveMix = onSaveMusicAiMix,
                    onReconnect = onReconnect,
                    modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp, vertical = 8.dp),
                )

                // The ready flag is remembered inside this branch, so it is forgotten when another
                // tab is selected. Each return to Library therefore starts with the flag false and
                // shows the opening screen for one pass before the full library.
                BottomTab.Library -> {
                    // Diferimos la biblioteca pesada hasta después de la primera composición
                    // para que la pestaña se pinte primero.
                    var libraryReady by remember { mutableStateOf(false) }
                    // A key of Unit makes the effect run once each time this branch enters
                    // composition. Its write happens after the first frame has been composed,
                    // which causes the recomposition that switches to the full screen.
                    LaunchedEffect(Unit) {
                        // Setting the flag here, and not directly in the remember initializer, is
                        // what delays the library. If it started as true, the heavy screen would
                        // be composed on the first pass.
                        libraryReady = true
                    }
                    // Built once and shared by both the placeholder and the full screen, so both
                    // get the same test tag, insets and 4 by 8 dp spacing, and the layout does not
                    // jump when one replaces the other.
                    val modifier = Modifier
                        .fillMaxSize()
                        .testTag("library_tab")
                        .padding(padding)
                        .padding(horizontal = 4.dp, vertical = 8.dp)
                    // False only during the first pass after the branch is entered. The
                    // LaunchedEffect above flips the flag, and nothing here sets it back.
                    if (!libraryReady) {
                        // Placeholder shown while the flag is false. It receives only the modifier
                        // and no state.
                        LibraryOpeningScreen(modifier = modifier)
                    } else {
                        // Most values come straight from state. Several are reshaped here. Queued
                        // ids come from queueState through queuedTrackIdsForLibrary, recomputed on
                        // every recomposition. Only the count of duplicate reviews is passed, and
                        // the review opener always sends "library" as its argument.
                        // Save-to-playlist and download only store the track in
                        // playlistTargetState or downloadTargetState, leaving the caller to act on
                        // it. The offline label uses activeBaseUrl, or baseUrl when that is blank,
                        // passed through connectionHostLabel and prefixed with "Wi-Fi directo · "
                        // when isLanHostLabel accepts the result. The open-with values are read
                        // from the holders, and each consumed callback resets one of them to false
                        // or null, so a filter that is reported as consumed does not come back on
                        // later visits. Collapse progress is written into the shared float holder.
                        SimpleLibraryScreen(
                            tracks = state.tracks,
                            playlists = state.playlists,
                            playlistItems = state.playlistItems,
                            playlistLoading = state.playlistLoading,
                            playlistItemOrder = state.playlistItemOrder,
                            lastPlayedTrackId = state.lastPlayedTrackId,
                            playerState = sharedPlayerState,
                            queuedTrackIds = queuedTrackIdsForLibrary(queueState),
                            downloadedTrackIds = downloadedIds,
                            downloadingTrackIds = state.downloadingIds,
                            query = state.query,
                            onlyFavorites = state.onlyFavorites,
                            onlyDownloaded = state.onlyDownloaded,
                            searchOnlineEnabled = state.searchOnlineEnabled,
                            searchOnlinePlaylistsEnabled = state.onlineSearchPlaylistsEnabled,
                            onlineSearchLoading = state.onlineSearchLoading,
                            onlineSearchResults = state.onlineSearchResults,
                            onlineSearchError = state.onlineSearchError,
                            onlineSearchStatus = state.onlineSearchStatus,
                            onlineSearchQuery = state.onlineSearchQuery,
                            onlineSearchCanLoadMore = state.onlineSearchCanLoadMore,
                            onlineDownloadingUrls = state.onlineDownloadingUrls,
                            onlineDownloadProgress = state.onlineDownloadProgress,
                            directLinkLoading = state.directLinkLoading,
                            directLinkResolution = state.directLinkResolution,
                            directLinkError = state.directLinkError,
                            internetDuplicateReviewsCount = state.internetDuplicateReviews.size,
                            onQueryChange = onQuery,
                            onFavoritesChange = onToggleFavorites,
                            onDownloadedChange = onToggleDownloaded,
                            onSearchOnlineChange = onToggleSearchOnline,
                            onSearchOnlinePlaylistsChange = onToggleSearchOnlinePlaylists,
                            onOnlineSearchLoadMore = onLoadMoreOnlineResults,
                            onResolveInternetLink = onResolveInternetLink,
                            onClearInternetLink = onClearInternetLink,
                            onDownloadInternetSelection = onDownloadInternetSelection,
                            onOpenInternetDuplicateReviews = {
                                onOpenInternetDuplicateReviews("library")
                            },
                            onRefresh = onRefresh,
                            onLoadPlaylists = onLoadPlaylists,
                            onCreatePlaylist = onCreatePlaylist,
                            onRenamePlaylist = onRenamePlaylist,
                            onDeletePlaylist = onDeletePlaylist,
                            offlineMode = state.offlineMode,
                            offlineStatusLabel = state.activeBaseUrl.ifBlank { state.baseUrl }.let(::connectionHostLabel).let { label ->
                                if (isLanHostLabel(label)) "Wi-Fi directo · $label" else label
                            },
                            onPlay = onPlayTrack,
                            onPlayTracks = onPlayTracks,
                            onQueue = onQueueTrack,
                            onSaveToPlaylist = { track -> playlistTargetState.value = track },
                            onToggleFavorite = onToggleFavorite,
                            onAddTrackToPlaylist = onAddTracksToPlaylist,
                            onCreatePlaylistWithTracks = onCreatePlaylistWithTracks,
                            onAddTracksToFavorites = onAddTracksToFavorites,
                            onDownload = { track -> downloadTargetState.value = track },
                            onEditMetadata = onEditTrackMetadata,
                            isAdmin = state.isAdmin,
                            deletingTrackId = state.deletingTrackId,
                            actionMessage = state.trackActionMessage,
                            actionError = state.error,
                            jamError = state.jam.error,
                            onRefreshJam = onRefreshJam,
                            catalogSyncPhase = state.catalogSyncPhase,
                            catalogSyncMessage = state.catalogSyncMessage,
                            onDelete = onDeleteTrack,
                            username = state.username,
                            onPreviewOnlineTrack = onPreviewOnlineTrack,
                            onDownloadOnlineTrack = onDownloadOnlineTrack,
                            downloadHistory = state.downloadHistory,
                            onRefreshDownloadHistory = onLoadDownloadHistory,
                            onRetryDownload = onRetryDownloadHistory,
                            onDeleteHistoryItem = onDeleteDownloadHistory,
                            openWithFavorites = openLibraryWithFavoritesState.value,
                            openWithPlaylistId = openLibraryWithPlaylistIdState.value,
                            openWithGenre = openLibraryWithGenreState.value,
                            openWithMood = openLibraryWithMoodState.value,
                            openWithTag = openLibraryWithTagState.value,
                            onOpenFavoritesConsumed = { openLibraryWithFavoritesState.value = false },
                            onOpenPlaylistConsumed = { openLibraryWithPlaylistIdState.value = null },
                            onOpenGenreConsumed = { openLibraryWithGenreState.value = null },
                            onOpenMoodConsumed = { openLibraryWithMoodState.value = null },
                            onOpenTagConsumed = { openLibraryWithTagState.value = null },
                            sharedOrderSeed = librarySharedOrderSeed,
                            onPlayerCollapseProgressChange = { progress -> libraryPlayerCollapseProgressState.floatValue = progress },
                            modifier = modifier,
                        )
                    }
                }

                // The queue screen gets the queue state, the current track and the playlists, so
                // it can save or create a playlist from the queue. Its live-play action is wired
                // to the same queue-track callback used by the other tabs. Offline mode and the
                // jam error are passed along with the reconnect and jam-refresh callbacks, so the
                // queue can show those conditions without leaving the tab.
                BottomTab.Queue -> QueueScreen(
                    state = queueState,
                    onMove = onMoveQueueItem,
                    onRemoveQueue = onRemoveQueueItem,
                    onRemoveAuto = onRemoveAutoQueueItem,
                    onPlayLive = onQueueTrack,
                    onPlayIndex = onPlayQueueIndex,
                    onClear = onClearQueue,
                    currentPlaying = currentTrack,
                    playlists = state.playlists,
                    onLoadPlaylists = onLoadPlaylists,
                    onSaveQueueToPlaylist = onSaveQueueToPlaylist,
                    onCreatePlaylist = onCreatePlaylistFromQueue,
                    onPlayHistory = onPlayHistoryTrack,
                    onRemoveHistory = onRemoveQueueHistoryTrack,
                    onClearHistory = onClearQueueHistory,
                    jamError = state.jam.error,
                    onRefreshJam = onRefreshJam,
                    offlineMode = state.offlineMode,
                    onReconnect = onReconnect,
                    modifier = Modifier.fillMaxSize().testTag("queue_tab").padding(padding).padding(horizontal = 4.dp, vertical = 6.dp),
                )

                // The manager gets both the user's and the public playlists, with separate
                // loading, load-more, next-offset and error values for each. Playing a playlist
                // goes through the same onPlayTracks used by the library, and moving a track sends
                // the whole reordered list to onReorderPlaylist.
                BottomTab.Playlists -> PlaylistManagerScreen(
                    playlists = state.playlists,
                    publicPlaylists = state.publicPlaylists,
                    playlistItems = state.playlistItems,
                    playlistItemOrder = state.playlistItemOrder,
                    playlistTracks = state.playlistTracks,
                    allTracks = state.tracks,
                    playlistsLoading = state.playlistLoading,
                    publicLoading = state.publicPlaylistsLoading,
                    publicLoadingMore = state.publicPlaylistsLoadingMore,
                    publicNextOffset = state.publicPlaylistsNextOffset,
                    actionLoading = state.playlistManagerActionLoading,
                    error = state.playlistError,
                    publicError = state.publicPlaylistError,
                    actionMessage = state.playlistManagerMessage,
                    playDisabledReason = when {
                        // Offline mode is checked first, so when the app is offline and also in a
                        // Jam session, only the connect message is shown. A null result from the
                        // else branch means playback is allowed.
                        state.offlineMode -> "Conéctate para reproducir esta playlist pública."
                        // Reached only when online. Any non-null jam session blocks playing a
                        // public playlist.
                        state.jam.session != null -> "Sal de la Jam para reproducir esta playlist pública."
                        else -> null
                    },
                    onRefresh = onLoadPlaylists,
                    onRefreshPublic = onLoadPublicPlaylists,
                    onLoadMorePublic = onLoadMorePublicPlaylists,
                    onCreate = onCreatePlaylist,
                    onRename = onRenamePlaylist,
                    onDelete = onDeletePlaylist,
                    onSetPublic = onSetPlaylistPublic,
                    onRemoveTrack = onRemovePlaylistTrack,
                    onMoveTrack = onReorderPlaylist,
                    onPlayPlaylist = onPlayTracks,
                    onCopyPublic = onCopyPublicPlaylist,
                    modifier = Modifier.fillMaxSize().testTag("playlist_manager_screen").padding(padding).padding(horizontal = 12.dp, vertical = 8.dp),
                )

                // Settings mostly forwards callbacks unchanged. The local lambdas do the
                // following. Switching server refreshes the server list, seeds the draft with
                // baseUrl minus one trailing slash (removeSuffix strips only a single slash), and
                // then shows the switcher. Opening playlists requests both the user's and the
                // public lists before it selects the Playlists tab. Going back selects Home. The
                // profile action selects Settings, the tab already shown. This modifier has no
                // test tag and uses 8 by 6 dp spacing.
                BottomTab.Settings -> MusicSettingsScreen(
                    state = state,
                    onProfile = { selectedTabState.value = BottomTab.Settings },
                    onSwitchServer = {
                        onRefreshServers()
                        serverDraftState.value = state.baseUrl.removeSuffix("/")
                        showServerSwitcherState.value = true
                    },
                    onRefresh = onRefresh,
                    onToggleOffline = onToggleOffline,
                    onCheckUpdate = onCheckUpdate,
                    onInstallUpdate = onInstallUpdate,
                    onBackToPlayer = { selectedTabState.value = BottomTab.Home },
                    onOpenPlaylists = {
                        onLoadPlaylists()
                        onLoadPublicPlaylists()
                        selectedTabState.value = BottomTab.Playlists
                    },
                    onLogout = onLogout,
                    onLoadSignupRequests = onLoadSignupRequests,
                    onReviewSignupRequest = onReviewSignupRequest,
                    onLoadSmtpSettings = onLoadSmtpSettings,
                    onSaveSmtpSettings = onSaveSmtpSettings,
                    onSendSmtpTest = onTestSmtpSettings,
                    onLoadCodexDashboard = onLoadCodexDashboard,
                    onSetCodexSupervisorEnabled = onSetCodexSupervisorEnabled,
                    onLoadCodexRun = onLoadCodexRun,
                    onLoadDownloadHistory = onLoadDownloadHistory,
                    onRetryDownloadHistory = onRetryDownloadHistory,
                    onDeleteHistoryItem = onDeleteDownloadHistory,
                    onLoadProfiles = onLoadValidatedUsers,
                    onSetUserAdmin = onSetUserAdmin,
                    onSetUserMusicAccess = onSetUserMusicAccess,
                    onUpdateMusicUser = onUpdateMusicUser,
                    onDeleteMusicUser = onDeleteMusicUser,
                    selectedTheme = selectedTheme,
                    onThemeSelected = onThemeSelected,
                    onStartBugReport = onStartBugReport,
                    modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 8.dp, vertical = 6.dp),
                )

                // Unlike Library, this branch composes its screen on the first pass. The local
                // values only name the inputs before the call.
                BottomTab.Folders -> {
                    // Read once per recomposition and passed down, the same value as
                    // state.offlineMode.
                    val offlineMode = state.offlineMode
                    // Same order as the other tabs: test tag, then scaffold insets, then 16 by 8
                    // dp inner spacing.
                    val modifier = Modifier
                        .fillMaxSize()
                        .testTag("folders_tab")
                        .padding(padding)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                    // The folders screen gets the whole state plus the folder selection and
                    // duplicate-scan callbacks. The keep rule and the similar-match toggle are
                    // sent as separate callbacks, so the screen reports each choice on its own,
                    // and the exact-duplicate delete and the single-item delete are also kept
                    // apart.
                    FoldersScreen(
                        state = state,
                        onLoad = onLoadFolders,
                        onToggle = onToggleFolder,
                        onSelectAll = onSelectAllFolders,
                        onClear = onClearFolders,
                        onMakePublic = onMakePrivateMusicPublic,
                        onToggleSimilar = onToggleDupSimilar,
                        onKeepRule = onKeepDupRule,
                        onScan = onScanDuplicates,
                        onDeleteExact = onDeleteExactDuplicates,
                        onDeleteItem = onDeleteDuplicateItem,
                        offlineMode = offlineMode,
                        onReconnect = onReconnect,
                        modifier = modifier,
                    )
                }

                else -> Unit
            }
        }
    }

}
