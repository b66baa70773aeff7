/*
 * Gathers the app's whole visible state into one immutable value: login and connection details,
 * catalog and sync progress, online search and downloads, playlists, cloud storage, duplicate
 * scanning, admin panels and update checks. Smaller state holders such as SignupAdminUiState,
 * JamUiState and DownloadHistoryUiState sit inside it as fields, each built from its own defaults.
 * Since every property is a read-only val, the state is never edited in place; a change produces a
 * new value, usually through the generated copy, and equality compares the fields one by one.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.DuplicateResults
import com.bradatro.musicapp.data.InternetSearchCandidate
import com.bradatro.musicapp.data.MusicAiChatMessage
import com.bradatro.musicapp.data.MusicAiDiscoveryItem
import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicBootstrapNode
import com.bradatro.musicapp.data.MusicDuplicateReview
import com.bradatro.musicapp.data.MusicFolder
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicInternetResolution
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.OfflineEntry
import com.bradatro.musicapp.data.PublicMusicPlaylist
import com.bradatro.musicapp.data.SmtpAdminSettings
import com.bradatro.musicapp.data.StorageEntry
import com.bradatro.musicapp.data.UpdateInfo

/**
 * Every parameter has a default, so AppUiState() yields a logged-out state: empty strings, lists,
 * sets and maps, and null for each message, error and result. All booleans start false except
 * networkOnline and dupIncludeSimilar, which start true. catalogRevision starts at -1,
 * favoritePlaylistId at 0, and dupKeepRule at Recent. A call such as state.copy(loading = true)
 * changes only that flag and keeps every other field, including nested sub-states, as the same
 * references. The four playlist maps are keyed by an Int id. In-progress ids and URLs are kept in
 * sets, so adding one that is already present leaves the set unchanged.
 */
data class AppUiState(
    val loggedIn: Boolean = false,
    val baseUrl: String = "",
    val activeBaseUrl: String = "",
    val username: String = "",
    val password: String = "",
    val remember: Boolean = false,
    val loading: Boolean = false,
    val autoRefreshing: Boolean = false,
    val error: String? = null,
    val catalogSyncPhase: CatalogSyncPhase = CatalogSyncPhase.Idle,
    val catalogSyncMessage: String? = null,
    val signupRequestLoading: Boolean = false,
    val signupRequestMessage: String? = null,
    val signupRequestError: String? = null,
    val tracks: List<MusicTrack> = emptyList(),
    val canEditMetadata: Boolean = false,
    val isAdmin: Boolean = false,
    val canManageMusicServer: Boolean = false,
    val trackPermissionsHydrated: Boolean = false,
    val networkRemoteEnabled: Boolean = false,
    val deletingTrackId: String? = null,
    val trackActionMessage: String? = null,
    val smtpSettings: SmtpAdminSettings? = null,
    val smtpLoading: Boolean = false,
    val smtpSaving: Boolean = false,
    val smtpTesting: Boolean = false,
    val smtpMessage: String? = null,
    val smtpError: String? = null,
    val signupAdmin: SignupAdminUiState = SignupAdminUiState(),
    val codexAdmin: CodexAdminUiState = CodexAdminUiState(),
    val bugReportUpload: BugReportUploadUiState = BugReportUploadUiState(),
    val catalogRevision: Long = -1,
    val catalogOwnerUsername: String = "",
    val lastSync: Long? = null,
    val usingCache: Boolean = false,
    val query: String = "",
    val searchOnlineEnabled: Boolean = false,
    val onlineSearchPlaylistsEnabled: Boolean = false,
    val onlineSearchLoading: Boolean = false,
    val onlineSearchResults: List<MusicInternetItem> = emptyList(),
    val onlineSearchError: String? = null,
    val onlineSearchStatus: String? = null,
    val onlineSearchQuery: String = "",
    val onlineSearchNextOffset: Int? = null,
    val onlineSearchCanLoadMore: Boolean = false,
    val onlineDownloadingUrls: Set<String> = emptySet(),
    val onlineDownloadProgress: Map<String, OnlineDownloadProgress> = emptyMap(),
    val directLinkLoading: Boolean = false,
    val directLinkResolution: MusicInternetResolution? = null,
    val directLinkError: String? = null,
    val directLinkAccessibleTracks: List<MusicTrack> = emptyList(),
    val pendingSimilarDownload: PendingSimilarDownload? = null,
    val internetDuplicateReviews: List<MusicDuplicateReview> = emptyList(),
    val internetDuplicateReviewsLoading: Boolean = false,
    val internetDuplicateReviewsError: String? = null,
    val internetDuplicateReviewDialogVisible: Boolean = false,
    val internetDuplicateReviewFocusId: String = "",
    val internetDuplicateReviewDecidingIds: Set<String> = emptySet(),
    val downloadHistory: DownloadHistoryUiState = DownloadHistoryUiState(),
    val userAdmin: MusicUserAdminUiState = MusicUserAdminUiState(),
    val presence: MusicPresenceUiState = MusicPresenceUiState(),
    val jam: JamUiState = JamUiState(),
    val playbackMuted: Boolean = false,
    val onlyFavorites: Boolean = false,
    val onlyDownloaded: Boolean = false,
    val onlyDownloadedPreference: Boolean = false,
    val videoMode: Boolean = false,
    val offlineMode: Boolean = false,
    val manualOffline: Boolean = false,
    val offlineFilterForced: Boolean = false,
    val networkOnline: Boolean = true,
    val fallbackActive: Boolean = false,
    val knownEndpointCount: Int = 0,
    val connectionNotice: String? = null,
    val connectionNoticeTransient: Boolean = false,
    val connectionNoticeToken: Long = 0,
    val networkServers: List<MusicBootstrapNode> = emptyList(),
    val networkServersLoading: Boolean = false,
    val offline: Map<String, OfflineEntry> = emptyMap(),
    val downloadingIds: Set<String> = emptySet(),
    val musicFolders: List<MusicFolder> = emptyList(),
    val folderLoading: Boolean = false,
    val folderError: String? = null,
    val playlists: List<MusicPlaylist> = emptyList(),
    val publicPlaylists: List<PublicMusicPlaylist> = emptyList(),
    val publicPlaylistsLoading: Boolean = false,
    val publicPlaylistsLoadingMore: Boolean = false,
    val publicPlaylistsNextOffset: Int? = null,
    val playlistManagerActionLoading: Boolean = false,
    val playlistManagerMessage: String? = null,
    val publicPlaylistError: String? = null,
    val djTopTrackIds: List<String> = emptyList(),
    val djRecentTrackIds: List<String> = emptyList(),
    val djSuggestedTrackIds: List<String> = emptyList(),
    val djDiscovery: List<MusicAiDiscoveryItem> = emptyList(),
    val djConversation: List<MusicAiChatMessage> = emptyList(),
    val djLoading: Boolean = false,
    val djGenerating: Boolean = false,
    val djSavingMix: Boolean = false,
    val djGeneratedPlaylist: MusicAiGeneratedPlaylist? = null,
    val djMessage: String? = null,
    val lastPlayedTrackId: String? = null,
    val playlistItems: Map<Int, Set<String>> = emptyMap(),
    val playlistItemIds: Map<Int, Map<String, String>> = emptyMap(),
    val playlistTracks: Map<Int, List<MusicTrack>> = emptyMap(),
    val playlistItemOrder: Map<Int, List<String>> = emptyMap(),
    val favoritePlaylistId: Int = 0,
    val playlistLoading: Boolean = false,
    val playlistError: String? = null,
    val cloudPath: String = "",
    val cloudEntries: List<StorageEntry> = emptyList(),
    val cloudLoading: Boolean = false,
    val cloudError: String? = null,
    val cloudSaving: Boolean = false,
    val cloudSaveError: String? = null,
    val cloudSaveSuccessId: String? = null,
    val internetSearchQuery: String = "",
    val internetSearchResults: List<InternetSearchCandidate> = emptyList(),
    val internetSearchLoading: Boolean = false,
    val internetSearchError: String? = null,
    val internetPreviewFeedback: Map<String, InternetActionFeedback> = emptyMap(),
    val internetDownloadFeedback: Map<String, InternetActionFeedback> = emptyMap(),
    val exportLoading: Boolean = false,
    val exportMessage: String? = null,
    val exportError: String? = null,
    val dupSelectedFolderIds: Set<Int> = emptySet(),
    val dupIncludeSimilar: Boolean = true,
    val dupKeepRule: DupKeepRule = DupKeepRule.Recent,
    val dupResults: DuplicateResults? = null,
    val dupLoading: Boolean = false,
    val dupError: String? = null,
    val dupStatus: String? = null,
    val updateInfo: UpdateInfo? = null,
    val updateAvailable: Boolean = false,
    val updateLoading: Boolean = false,
    val updateDownloading: Boolean = false,
    val updateMessage: String? = null
)
