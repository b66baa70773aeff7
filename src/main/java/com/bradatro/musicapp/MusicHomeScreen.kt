/*
 * Builds the logged-in music screen from the view model's app, player and queue state.
 * MusicHomeScreen creates the UI state the screen shares: selected tab, now-playing sheet, library
 * open requests, dialog targets, player collapse progress and server draft. It hands the same
 * holders to the content, the Scaffold's top and bottom bars, the dialogs and the now-playing
 * sheet, so a write made through any of them is seen by all of them. User actions go back to
 * AppViewModel as small action objects or lambdas. The helpers below draw the backdrop, a notice
 * above the tab content, and a server switcher whose draft is filled by typing or by picking a
 * discovered server.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.collectAsState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.player.PlayerUiState
import com.bradatro.musicapp.data.normalizeMusicServerBaseUrl
import java.net.URI
import kotlin.random.Random

/**
 * The logged-in screen: the tab content over the reactive background, the player dock with the
 * bottom tabs, the connection notice and the server switcher.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MusicHomeScreen(
    viewModel: AppViewModel,
    activity: MainActivity,
    state: AppUiState,
    playerState: PlayerUiState,
    queueState: QueueUiState,
    selectedTheme: MusicThemePreset,
    onThemeSelected: (MusicThemePreset) -> Unit
) {
    // A short alias; every action and lambda below captures this same view model.
    val vm = viewModel
    // rememberSaveable keeps the tab and the now-playing flag through configuration changes and
    // activity recreation. The states built with plain remember below are reset when that happens.
    val selectedTab = rememberSaveable { mutableStateOf(BottomTab.Home) }
    val showNowPlaying = rememberSaveable { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    // These are requests to open the library filtered by favorites, a playlist id, a genre, a mood
    // or a tag, where false or null means no request. They are built with remember, so they are
    // lost on recreation.
    val openLibraryWithFavorites = remember { mutableStateOf(false) }
    val openLibraryWithPlaylistId = remember { mutableStateOf<Int?>(null) }
    val openLibraryWithGenre = remember { mutableStateOf<String?>(null) }
    val openLibraryWithMood = remember { mutableStateOf<String?>(null) }
    val openLibraryWithTag = remember { mutableStateOf<String?>(null) }
    // These hold the tracks targeted by the download and add-to-playlist dialogs, with null
    // meaning no track is targeted. The same holders go to the content and to LibraryTrackDialogs.
    val downloadTarget = remember { mutableStateOf<MusicTrack?>(null) }
    val playlistTarget = remember { mutableStateOf<MusicTrack?>(null) }
    // Starts at 1f. The content and the bottom player bar both receive this one holder.
    val libraryPlayerCollapseProgress = remember { mutableFloatStateOf(1f) }
    // The draft and the switcher flag are saveable, so a half-typed server address and an open
    // switcher both survive rotation.
    val serverDraft = rememberSaveable { mutableStateOf("") }
    val showServerSwitcher = rememberSaveable { mutableStateOf(false) }
    // A random Long is drawn once and then saved, so the library's shared ordering stays stable
    // across recompositions and rotation but changes when the screen is created fresh.
    val librarySharedOrderSeed = rememberSaveable { Random.nextLong() }
    // Recomputed on every composition from the player's media id, the track list, the jam session
    // and the username.
    val currentTrack = currentPlaybackTrackForUi(playerState.mediaId, state.tracks, state.jam.session, state.username)
    // Rebuilt only when the track list changes. If two tracks share an id, associateBy keeps the
    // last one. The DJ id lists passed below go through this map, and mapNotNull drops ids that
    // are not in the library while keeping the order of the rest.
    val byId = remember(state.tracks) { state.tracks.associateBy(MusicTrack::id) }
    // Each generated-playlist ref is matched to a library track by scope, ignoring case, and by
    // path with leading and trailing slashes trimmed. So "/a/b.mp3/" matches "a/b.mp3". Refs with
    // no match are dropped, and a null playlist gives an empty list. firstOrNull scans every track
    // for each ref, on every composition.
    val generatedDjTracks = state.djGeneratedPlaylist?.tracks.orEmpty().mapNotNull { ref ->
        state.tracks.firstOrNull { it.scope.equals(ref.scope, ignoreCase = true) && it.path.trim('/') == ref.path.trim('/') }
    }
    // These actions are remembered per view model because each goes both to the content and to a
    // bar, and keeping them lets the same instances survive recomposition. The other actions in
    // the MusicHomeContent call are created anew on every composition.
    val onLogout = remember(vm) { LogoutAction(activity, vm) }
    val onRefreshMusicAiHome = remember(vm) { RefreshMusicAiHome(vm) }
    val onLoadPlaylists = remember(vm) { LoadPlaylistsAction(vm) }
    val onLoadPublicPlaylists = remember(vm) { LoadPublicPlaylistsAction(vm) }
    val onRefreshServers = remember(vm) { RefreshNetworkServersAction(vm) }
    val onToggleOffline = remember(vm) { OfflineOverrideAction(vm) }
    val onCheckUpdate = remember(vm) { CheckForUpdateAction(vm) }
    val onInstallUpdate = remember(vm) { { vm.installUpdate() } }
    val onOpenInternetDuplicateReviews = remember(vm) { { source: String -> vm.openInternetDuplicateReviews(source) } }
    // Built on every composition with all data and actions, then called inside the Scaffold's
    // content slot with the Scaffold padding. downloadedIds is the key set of the offline map. The
    // SMTP test callback turns a null recipient into an empty string before calling the tester.
    val homeContent = MusicHomeContent(
        playerState = playerState,
        sharedPlayerState = playerState,
        currentTrack = currentTrack,
        state = state,
        recent = state.djRecentTrackIds.mapNotNull(byId::get),
        suggested = state.djSuggestedTrackIds.mapNotNull(byId::get),
        topTracks = state.djTopTrackIds.mapNotNull(byId::get),
        onReconnect = ManualReconnectAction(vm),
        onPlayTrack = PlayRequestedAction(vm),
        onQueueTrack = ToggleQueueTrackAction(vm),
        onRefreshMusicAiHome = onRefreshMusicAiHome,
        onRefreshPresence = RefreshPresence(vm),
        onCreateJam = { name -> vm.createJam(name) },
        onJoinJam = JoinJam(vm),
        onLeaveJam = LeaveJam(vm),
        onRefreshJam = RefreshJam(vm),
        generatedDjTracks = generatedDjTracks,
        onGenerateMusicAiPlaylist = GenerateMusicAiPlaylist(vm),
        onPlayMusicAiMix = PlayMusicAiMix(vm),
        onAutoDownloadForYou = AutoDownloadForYou(vm),
        onAppendMusicAiMix = AppendGeneratedMixToQueue(vm),
        onSaveMusicAiMix = SaveGeneratedMix(vm),
        librarySharedOrderSeed = librarySharedOrderSeed,
        queueState = queueState,
        downloadedIds = state.offline.keys,
        onQuery = { query -> vm.onSearchQueryChange(query) },
        onToggleFavorites = { only -> vm.setOnlyFavorites(only) },
        onToggleDownloaded = { only -> vm.setOnlyDownloaded(only) },
        onToggleSearchOnline = SetSearchOnlineEnabled(vm),
        onToggleSearchOnlinePlaylists = OnlineSearchPlaylistsToggle(vm),
        onLoadMoreOnlineResults = LoadMoreOnlineResultsAction(vm),
        onResolveInternetLink = ResolveInternetLinkAction(vm),
        onClearInternetLink = ClearInternetLinkResolutionAction(vm),
        onDownloadInternetSelection = InternetSelectionDownloader(vm),
        onOpenInternetDuplicateReviews = onOpenInternetDuplicateReviews,
        onRefresh = RefreshLibraryAction(vm),
        onLoadPlaylists = onLoadPlaylists,
        onCreatePlaylist = { name -> vm.createPlaylist(name) },
        onRenamePlaylist = RenamePlaylistAction(vm),
        onDeletePlaylist = { playlistId -> vm.deletePlaylist(playlistId) },
        onPlayTracks = PlayTracksAction(vm),
        onToggleFavorite = { track -> vm.toggleFavorite(track) },
        onAddTracksToPlaylist = { playlistId, tracks -> vm.addTracksToPlaylist(playlistId, tracks) },
        onCreatePlaylistWithTracks = { name, tracks -> vm.createPlaylistWithTracks(name, tracks) },
        onAddTracksToFavorites = { tracks -> vm.addTracksToFavorites(tracks) },
        onEditTrackMetadata = { track, title, artist, album, done -> vm.editTrackMetadata(track, title, artist, album, done) },
        onDeleteTrack = { track -> vm.deleteTrack(track) },
        onPreviewOnlineTrack = PreviewInternetTrackAction(vm),
        onDownloadOnlineTrack = DownloadInternetTrackAction(vm),
        onLoadDownloadHistory = LoadDownloadHistory(vm),
        onRetryDownloadHistory = RetryDownloadHistoryItem(vm),
        onDeleteDownloadHistory = DeleteDownloadHistoryItem(vm),
        onMoveQueueItem = { from, to -> vm.moveQueueItem(from, to) },
        onRemoveQueueItem = { index -> vm.removeQueueItem(index) },
        onRemoveAutoQueueItem = RemoveAutoQueueItemAction(vm),
        onPlayQueueIndex = { index -> vm.playQueueIndex(index) },
        onClearQueue = ClearQueueAction(vm),
        onSaveQueueToPlaylist = SaveQueueToPlaylist(vm),
        onCreatePlaylistFromQueue = CreatePlaylistFromQueue(vm),
        onPlayHistoryTrack = PlayHistoryTrack(vm),
        onRemoveQueueHistoryTrack = RemoveQueueHistoryTrackAction(vm),
        onClearQueueHistory = ClearQueueHistoryAction(vm),
        onLoadPublicPlaylists = onLoadPublicPlaylists,
        onLoadMorePublicPlaylists = LoadMorePublicPlaylistsAction(vm),
        onSetPlaylistPublic = { playlistId, public -> vm.setPlaylistPublic(playlistId, public) },
        onRemovePlaylistTrack = { playlistId, track -> vm.removePlaylistTrack(playlistId, track) },
        onReorderPlaylist = { playlistId, tracks -> vm.reorderPlaylist(playlistId, tracks) },
        onCopyPublicPlaylist = { publicId, name -> vm.copyPublicPlaylist(publicId, name) },
        onToggleOffline = onToggleOffline,
        onCheckUpdate = onCheckUpdate,
        onInstallUpdate = onInstallUpdate,
        onLogout = onLogout,
        onLoadSignupRequests = LoadPendingSignupRequests(vm),
        onReviewSignupRequest = SignupReviewRequestHandler(vm),
        onLoadSmtpSettings = SmtpSettingsLoader(vm),
        onSaveSmtpSettings = SmtpSettingsSaver(vm),
        onTestSmtpSettings = { to -> SmtpSettingsTester(vm)(to.orEmpty()) },
        onLoadCodexDashboard = CodexDashboardLoader(vm),
        onSetCodexSupervisorEnabled = CodexSupervisorToggle(vm),
        onLoadCodexRun = CodexRunLoader(vm),
        onLoadValidatedUsers = LoadValidatedUsers(vm),
        onSetUserAdmin = SetUserAdmin(vm),
        onSetUserMusicAccess = SetUserMusicAccess(vm),
        onUpdateMusicUser = UpdateMusicUser(vm),
        onDeleteMusicUser = DeleteMusicUser(vm),
        selectedTheme = selectedTheme,
        onThemeSelected = onThemeSelected,
        onStartBugReport = { vm.requestBugReport(activity) },
        onLoadFolders = LoadMusicFoldersAction(vm),
        onToggleFolder = ToggleDupFolderAction(vm),
        onSelectAllFolders = SelectAllDupFoldersAction(vm),
        onClearFolders = ClearDupFoldersAction(vm),
        onMakePrivateMusicPublic = { vm.makePrivateMusicPublic() },
        onToggleDupSimilar = { similar -> vm.setDupIncludeSimilar(similar) },
        onKeepDupRule = { rule -> vm.setDupKeepRule(rule) },
        onScanDuplicates = { vm.scanDuplicates() },
        onDeleteExactDuplicates = { vm.deleteExactDuplicates() },
        onDeleteDuplicateItem = { item -> vm.deleteDuplicateItem(item) },
        selectedTabState = selectedTab,
        showNowPlayingState = showNowPlaying,
        openLibraryWithFavoritesState = openLibraryWithFavorites,
        openLibraryWithPlaylistIdState = openLibraryWithPlaylistId,
        openLibraryWithGenreState = openLibraryWithGenre,
        openLibraryWithMoodState = openLibraryWithMood,
        openLibraryWithTagState = openLibraryWithTag,
        downloadTargetState = downloadTarget,
        playlistTargetState = playlistTarget,
        libraryPlayerCollapseProgressState = libraryPlayerCollapseProgress,
        onRefreshServers = onRefreshServers,
        serverDraftState = serverDraft,
        showServerSwitcherState = showServerSwitcher
    )
    // A transparent container lets whatever is drawn behind the Scaffold show through. The top bar
    // and player bar objects are rebuilt on each composition and invoked at once in their slots.
    // Both get the same tab and now-playing holders as the content, so a tab change made in any of
    // these places is seen by the others.
    Scaffold(
        containerColor = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground,
        topBar = { MusicHomeTopBar(
            state, RefreshLibraryAction(vm), showMenu, onRefreshMusicAiHome, onCheckUpdate, onInstallUpdate,
            onOpenInternetDuplicateReviews, onLogout, selectedTab, showNowPlaying, onToggleOffline, onRefreshServers,
            serverDraft, showServerSwitcher
        )() },
        bottomBar = { MusicHomePlayerContent(
            playerState, currentTrack, TogglePlayAction(vm), PreviousAction(vm), NextAction(vm), SeekToAction(vm),
            onRefreshMusicAiHome, onLoadPlaylists, onLoadPublicPlaylists, selectedTab, showNowPlaying,
            libraryPlayerCollapseProgress
        )() },
        content = { padding -> homeContent(padding) }
    )
    // The flag is saveable, so a switcher that was open reappears after rotation together with its
    // draft.
    if (showServerSwitcher.value) {
        ServerSwitcherDialog(state, ServerChangeAction(vm), serverDraft, showServerSwitcher)
    }
    // There is no condition at this level: these dialog groups are composed on every pass, and any
    // rule for when they show lies inside them.
    InternetDownloadDialogs(vm, state)
    // Gets the same download and playlist target holders passed to the content. It also gets
    // callbacks for deleting offline copies, listing storage, creating cloud folders, saving to
    // the cloud and adding tracks to playlists.
    LibraryTrackDialogs(
        state, downloadTarget, playlistTarget, DownloadTrackAction(vm), { id -> vm.deleteOffline(id) }, { path -> vm.listStorage(path) },
        CreateCloudFolderHandler { path, name -> vm.createFolder(path, name) }, { track, path, id -> vm.saveTrackToCloud(track, path, id) },
        { vm.clearCloudSaveStatus() }, { id, tracks -> vm.addTracksToPlaylist(id, tracks) }, { name, tracks -> vm.createPlaylistWithTracks(name, tracks) }
    )
    // Any holder of showNowPlaying can open the sheet. Dismissing it sets the flag to false, which
    // takes the sheet out of composition.
    if (showNowPlaying.value) {
        // collectAsState is called only while the sheet is shown, so the controller flow is
        // collected only during that time.
        val mediaController = vm.mediaController.collectAsState().value
        // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open
        // stop.
        ModalBottomSheet(
            onDismissRequest = { showNowPlaying.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            // The upcoming track comes from nextTrackForQueue(queueState). The sheet gets the same
            // library-open and tab holders as the content. The built object is then invoked with
            // this, the sheet's ColumnScope.
            NowPlayingSheetContent(
                currentTrack, state.tracks, nextTrackForQueue(queueState), playerState, mediaController, state,
                ToggleVideoMode(vm), TogglePlayAction(vm), PreviousAction(vm), NextAction(vm), SeekToAction(vm),
                ToggleShuffleAction(vm), ToggleRepeatAction(vm), SetPlaybackMuted(vm), { track -> vm.toggleFavorite(track) },
                showNowPlaying, openLibraryWithFavorites, openLibraryWithPlaylistId, openLibraryWithGenre,
                openLibraryWithMood, openLibraryWithTag, selectedTab
            )(this)
        }
    }
}

/** Background of the home screen: the theme's reactive backdrop behind the content. */
@Composable
internal fun GradientBackground(mediaId: String?, isPlaying: Boolean, currentTrack: MusicTrack?, content: @Composable () -> Unit) {
    // The Box fills the screen and its children are stacked in order.
    Box(Modifier.fillMaxSize()) {
        // matchParentSize sizes the backdrop to the Box without adding to the Box's own measured
        // size, and only mediaId and isPlaying reach it.
        MusicReactiveBackdrop(mediaId, isPlaying, Modifier.matchParentSize())
        // Drawn after the backdrop, so the content appears on top of it.
        content()
    }
}

/** The tab content under the connection and catalog notices. */
@Composable
internal fun MusicHomeContentBody(
    state: AppUiState,
    padding: PaddingValues,
    tabContent: @Composable () -> Unit
) {
    // Stacks an optional notice above the tab content.
    Column(Modifier.fillMaxSize()) {
        val notice = state.connectionNotice
        // A notice that is null, empty or only whitespace shows no banner.
        if (!notice.isNullOrBlank()) {
            // Only the banner applies the Scaffold's top padding. Without a notice, the tab
            // content starts at the very top, and no bottom padding is applied in this function.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = padding.calculateTopPadding()).padding(horizontal = 12.dp)
                    .testTag("connection_notice"),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.secondaryContainer
            ) { Text(notice, Modifier.padding(10.dp), style = MaterialTheme.typography.bodySmall) }
        }
        // weight(1f) gives the tab content all the height left over after the notice.
        Box(Modifier.weight(1f)) { tabContent() }
    }
}

/** Server switcher: a server address to type, or one of the discovered servers to pick. */
@Composable
internal fun ServerSwitcherDialog(
    state: AppUiState,
    onSwitchServer: (String) -> Unit,
    serverDraft: MutableState<String>,
    showServerSwitcher: MutableState<Boolean>
) {
    // A back press or an outside tap runs DismissServerSwitcher. It is remembered per holder, so
    // it is not rebuilt on each recomposition.
    AlertDialog(
        onDismissRequest = remember(showServerSwitcher) { DismissServerSwitcher(showServerSwitcher) },
        confirmButton = { ServerSwitchApplyButton(onSwitchServer, serverDraft, showServerSwitcher) },
        dismissButton = { CancelServerSwitchButton(showServerSwitcher) },
        title = { Text("Cambiar servidor") },
        text = {
            Column {
                // Each edit goes straight into the shared draft, the same holder the apply button
                // receives.
                OutlinedTextField(
                    value = serverDraft.value,
                    onValueChange = { serverDraft.value = it },
                    modifier = Modifier.fillMaxWidth().testTag("server_switcher_input"),
                    label = { Text("Servidor") },
                    singleLine = true
                )
                // The searching text appears above the list while discovery runs. Any servers
                // already in networkServers are still listed during that time.
                if (state.networkServersLoading) Text("Buscando servidores...", style = MaterialTheme.typography.bodySmall)
                LazyColumn {
                    // Rows are keyed by baseUrl, so each baseUrl must be unique in the list,
                    // because LazyColumn requires distinct keys. Tapping a row only copies its
                    // baseUrl into the draft, and the switch itself goes through the apply button.
                    items(state.networkServers, key = { it.baseUrl }) { node ->
                        TextButton(onClick = { serverDraft.value = node.baseUrl }, modifier = Modifier.fillMaxWidth()) {
                            // The label is the node name, a dot, and the host label of its URL. "
                            // (sin conexión)" is added only when the node is not online.
                            Text("${node.name} · ${connectionHostLabel(node.baseUrl)}" + if (node.online) "" else " (sin conexión)")
                        }
                    }
                }
            }
        }
    )
}
