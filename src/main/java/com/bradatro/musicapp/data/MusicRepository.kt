/*
 * Routes every call to the music server through endpoint selection: a preferred base URL saved in
 * SecurePrefs, an active base URL that last answered, and candidate lists built from a seed URL.
 * Most operations go through executeWithFailover, which tries candidates in order; the rest go
 * through executeOnActiveEndpoint, which uses one endpoint. Both retry once after a login-required
 * error, using the credentials that login keeps in memory, so login must run before that retry can
 * work. Endpoints reported by server bootstrap responses collect in knownEndpoints. Track lists
 * are cached in an AtomicFile under a lock, and update APKs are checked before they are returned.
 */
package com.bradatro.musicapp.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.AtomicFile
import com.bradatro.musicapp.BuildConfig
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicRepository(internal val context: Context) {
    /**
     * Supplies the saved base URL, and the username used as cache owner when no login has happened
     * in this process.
     */
    val prefs = SecurePrefs(context)
    /**
     * The endpoint the user chose; blank means none is configured.
     */
    private var preferredBaseUrl: String = ""
    /**
     * The endpoint that last answered successfully; it differs from preferredBaseUrl only after a
     * failover, which isUsingFallback reports.
     */
    private var activeBaseUrl: String = ""
    /**
     * Client bound to activeBaseUrl. updateActiveEndpoint replaces it on every success, and it is
     * null only while no base URL is configured.
     */
    private var api: MusicApi? = null
    /**
     * Credentials live only in memory; tryReloginAndRetry needs both to be non-blank, and
     * clearSession wipes them.
     */
    private var runtimeUsername: String = ""
    private var runtimePassword: String = ""
    /**
     * Minimum gap of 90 seconds between bootstrap refreshes that are not forced.
     */
    private val bootstrapCooldownMs = 90_000L
    /**
     * Starts at 0, so the first refresh that is not forced always passes the cooldown check.
     */
    private var lastBootstrapAt: Long = 0L
    /**
     * One-shot message for the UI, set by updateActiveEndpoint and cleared by
     * consumeConnectionNotice.
     */
    private var pendingConnectionNotice: String? = null
    /**
     * LinkedHashSet keeps normalized URLs unique in insertion order; getConnectionInfo exposes
     * only its size.
     */
    private val knownEndpoints = LinkedHashSet<String>()
    private val cacheFile by lazy { File(context.filesDir, "music_tracks_cache.json") }
    /**
     * AtomicFile commits a write only on finishWrite, so a failed write leaves the previous cache
     * readable.
     */
    private val atomicCacheFile by lazy { AtomicFile(cacheFile) }
    /**
     * Serializes loadCachedTracks and writeCache, because writeCache reads the old cache before it
     * replaces it.
     */
    private val cacheIoLock = Any()

    init {
        val rawSavedBaseUrl = prefs.baseUrl
        // Rewrites a saved legacy URL to the current default host, which is passed in as the
        // replacement.
        val effectiveBaseUrl = migrateLegacyPublicMusicBaseUrl(
            rawSavedBaseUrl,
            "https://media-host.example"
        )
        // Compares against the normalized saved value, so prefs are rewritten only when migration
        // changed the URL, not when only normalization did.
        if (effectiveBaseUrl != normalizeBaseUrl(rawSavedBaseUrl)) {
            prefs.baseUrl = effectiveBaseUrl
        }
        preferredBaseUrl = effectiveBaseUrl
        // With no saved URL, api stays null and executeOnActiveEndpoint builds a client per call
        // until a base URL is set.
        if (preferredBaseUrl.isNotBlank()) {
            activeBaseUrl = preferredBaseUrl
            api = MusicApi(activeBaseUrl, SessionStore.client)
        }
        // Seeds knownEndpoints with the same two hosts that staticFallbacks returns.
        bootstrapStaticEndpoints()
    }

    fun getConnectionInfo(): MusicConnectionInfo {
        return MusicConnectionInfo(
            preferredBaseUrl,
            activeBaseUrl,
            isUsingFallback(),
            knownEndpoints.size
        )
    }

    /**
     * Blank input clears the configuration. Input that has text but normalizes to blank throws, so
     * a typo never silently erases the saved URL.
     */
    fun setBaseUrl(raw: String) {
        val normalized = normalizeBaseUrl(raw)
        if (raw.isNotBlank() && normalized.isBlank()) {
            throw IllegalStateException("server_url_invalid")
        }
        val effective = if (normalized.isBlank()) "" else migrateLegacyPublicMusicBaseUrl(normalized, "https://media-host.example")
        preferredBaseUrl = effective
        prefs.baseUrl = effective
        if (effective.isBlank()) {
            activeBaseUrl = ""
            api = null
        } else {
            // The "set_base" reason with forceNotice false never produces a connection notice.
            updateActiveEndpoint(effective, "set_base", forceNotice = false)
        }
    }

    /**
     * Read-and-clear, so each notice reaches the UI at most once.
     */
    fun consumeConnectionNotice(): String? {
        val msg = pendingConnectionNotice
        pendingConnectionNotice = null
        return msg
    }

    /**
     * Clears only credentials and session. The active endpoint, knownEndpoints and the track cache
     * stay, and later relogin attempts report not completed.
     */
    fun clearSession() {
        SessionStore.clear()
        runtimeUsername = ""
        runtimePassword = ""
    }

    suspend fun discoverNetworkServers(includeOffline: Boolean = false): List<MusicBootstrapNode> {
        // Seed order is preferred, then active, then the saved pref, then the built-in default
        // host, so discovery works even before any URL is configured.
        val seed = preferredBaseUrl.ifBlank { activeBaseUrl.ifBlank { prefs.baseUrl.ifBlank { "https://media-host.example" } } }
        // At most 10 candidates are probed, one after another.
        val candidates = buildEndpointCandidates(seed).take(10)
        val results = linkedMapOf<String, MusicBootstrapNode>()
        for (candidate in candidates) {
            val discoveryApi = MusicApi(candidate, SessionStore.client)
            val bootstrap = runCatching {
                // A candidate that throws is skipped with continue; only candidates that answer
                // contribute nodes.
                discoveryApi.fetchNetworkBootstrap(32, true)
            }.getOrNull() ?: continue
            // Resets the cooldown used by refreshBootstrapEndpoints, so a refresh that is not
            // forced skips the next 90 seconds.
            lastBootstrapAt = System.currentTimeMillis()
            addKnownEndpoint(bootstrap.primaryBaseUrl)
            if (bootstrap.primaryBaseUrl.isNotBlank()) {
                // The primary URL becomes a node with priority 1 that is online and emitting,
                // health score 3, so mergeNode keeps it unless a node with an equal score and a
                // lower priority arrives.
                mergeNode(
                    results,
                    MusicBootstrapNode(
                        0,
                        "Servidor principal",
                        bootstrap.primaryBaseUrl,
                        1,
                        true,
                        true,
                        "primary"
                    )
                )
            }
            bootstrap.nodes.forEach { node ->
                addKnownEndpoint(node.baseUrl)
                mergeNode(results, node)
            }
        }
        // Static fallbacks are used only when no candidate answered. They have priority 500 and
        // are offline and not emitting, so the filter below drops them unless includeOffline is
        // true.
        if (results.isEmpty()) {
            staticFallbacks().forEach { fallback ->
                val normalized = normalizeBaseUrl(fallback)
                if (normalized.isNotBlank()) {
                    results[normalized] = MusicBootstrapNode(
                        0,
                        hostLabel(normalized),
                        normalized,
                        500,
                        false,
                        false,
                        "fallback"
                    )
                }
            }
        }
        // Online nodes come first, then ascending priority, then host label. Example: an online
        // node with priority 5 sorts before an offline node with priority 1.
        return results.values
            .filter { includeOffline || it.online || it.emitting }
            .sortedWith(
                compareBy<MusicBootstrapNode> { !it.online }
                    .thenBy { it.priority }
                    .thenBy { hostLabel(it.baseUrl) }
            )
    }

    // Keeps the healthier entry per endpoint; on equal health the lower priority wins.
    private fun mergeNode(results: MutableMap<String, MusicBootstrapNode>, node: MusicBootstrapNode) {
        // Nodes whose URL normalizes to blank are dropped.
        val key = normalizeBaseUrl(node.baseUrl)
        if (key.isBlank()) return
        // Stores the normalized URL so that map keys and node URLs agree for later comparisons and
        // sorting.
        val entry = node.copy(baseUrl = key)
        val existing = results[key]
        if (existing == null) {
            results[key] = entry
            return
        }
        val existingScore = nodeHealthScore(existing)
        val candidateScore = nodeHealthScore(entry)
        // Example: an existing node that is online only scores 2 and is replaced by a node that is
        // online and emitting, which scores 3; when both score 2, priority 3 replaces priority 5.
        if (candidateScore > existingScore || (candidateScore == existingScore && entry.priority < existing.priority)) {
            results[key] = entry
        }
    }

    suspend fun login(username: String, password: String): Boolean {
        // Prefers the user's choice over the current fallback, so login first tries to return to
        // the preferred endpoint.
        val seed = preferredBaseUrl.ifBlank { activeBaseUrl }
        if (seed.isBlank()) throw IllegalStateException("base_url_not_set")
        // Credentials are stored before any attempt, so they stay in memory for relogin even when
        // this login fails.
        runtimeUsername = username
        runtimePassword = password

        // Set once any endpoint answered but refused the credentials.
        var rejected = false
        var lastError: Throwable? = null
        val candidates = buildEndpointCandidates(seed)
        for (candidate in candidates) {
            val candidateApi = MusicApi(candidate, SessionStore.client)
            try {
                val ok = candidateApi.login(username, password)
                // Success needs both a true reply and a session recorded in SessionStore for that
                // exact candidate.
                if (ok && SessionStore.hasSessionFor(candidate)) {
                    updateActiveEndpoint(candidate, "login", forceNotice = true)
                    // The forced refresh ignores the cooldown, and a failure in it does not undo
                    // the successful login.
                    runCatching { refreshBootstrapEndpoints(candidateApi, force = true) }
                    return true
                }
                // The endpoint answered but gave no usable session, which counts as refused
                // credentials.
                rejected = true
            } catch (err: Throwable) {
                lastError = err
                // Errors that shouldRetryCandidate rejects end the loop and propagate at once.
                if (!shouldRetryCandidate(err)) throw err
            }
        }
        // Network errors are thrown only if no endpoint refused the credentials; otherwise false
        // is returned, as it is when there are no candidates.
        if (!rejected && lastError != null) throw lastError
        return false
    }

    suspend fun requestSignup(baseUrl: String, form: SignupRequestForm): SignupRequestResponse {
        val normalized = normalizeBaseUrl(baseUrl)
        if (normalized.isBlank()) {
            throw IllegalStateException("Selecciona un servidor v\u00e1lido")
        }
        val uri = Uri.parse(normalized)
        val host = uri.host.orEmpty().lowercase()
        val isLocal = host == "localhost" || host == "10.0.2.2" || host.isEmpty()
        if (!uri.scheme.equals("https", ignoreCase = true) && !isLocal) {
            throw IllegalStateException("La solicitud de cuenta requiere un servidor HTTPS seguro")
        }
        // Uses the given server directly, with no failover, and leaves the active endpoint
        // unchanged.
        return MusicApi(normalized, SessionStore.client).requestSignup(form)
    }

    suspend fun fetchTracks(
        scope: String = "",
        fullSearch: Boolean = false,
        includeRemote: Boolean? = null
    ): MusicTracksResponse = executeWithFailover("tracks") { api, base ->
        val response = api.fetchTracks(scope, fullSearch, includeRemote)
        // The cache keeps the URLs as the server sent them, before they are made absolute, and
        // runCatching keeps a cache failure from failing the fetch.
        runCatching {
            writeCache(
                response.tracks,
                response.catalogRevision,
                response.isAdmin,
                response.canEditMetadata
            )
        }
        // Relative track URLs are resolved against the candidate that answered, not against the
        // preferred URL.
        response.copy(
            tracks = response.tracks.map { track ->
                track.copy(
                    url = absolutizeUrl(track.url, base),
                    audioUrl = absolutizeUrl(track.audioUrl, base),
                    thumbnailUrl = absolutizeUrl(track.thumbnailUrl, base)
                )
            }
        )
    }

    suspend fun fetchTrackChanges(sinceRevision: Long): MusicTrackChanges =
        executeWithFailover("track_changes", FetchTrackChangesCall(sinceRevision, this))

    suspend fun updateTrackMetadata(
        scope: String?,
        path: String,
        title: String,
        artist: String,
        filename: String
    ): MusicTrackMetadataUpdate = executeWithFailover("track_metadata_update") { api, base ->
        val updated = api.updateTrackMetadata(scope, path, title, artist, filename)
        // Only the returned track is made absolute; the other fields of the update result are
        // copied as they are.
        updated.copy(
            track = updated.track.copy(
                url = absolutizeUrl(updated.track.url, base),
                audioUrl = absolutizeUrl(updated.track.audioUrl, base),
                thumbnailUrl = absolutizeUrl(updated.track.thumbnailUrl, base)
            )
        )
    }

    /**
     * Calls that use executeOnActiveEndpoint never switch endpoints; they only retry once on the
     * same endpoint after a relogin.
     */
    suspend fun deleteMusicTrack(scope: String?, path: String): MusicTrackDeleteResult =
        executeOnActiveEndpoint { api, _ ->
            api.deleteMusicTrack(scope, path)
        }

    suspend fun fetchPendingSignupRequests(): List<SignupAccessRequest> =
        executeOnActiveEndpoint { api, _ ->
            api.fetchPendingSignupRequests()
        }

    suspend fun reviewSignupRequest(
        requestId: Int,
        action: SignupReviewAction,
        reviewNote: String = ""
    ): SignupReviewResult = executeOnActiveEndpoint { api, _ ->
        api.reviewSignupRequest(requestId, action, reviewNote)
    }

    suspend fun fetchValidatedMusicUsers(): List<MusicValidatedUser> =
        executeOnActiveEndpoint { api, _ ->
            api.fetchValidatedMusicUsers()
        }

    suspend fun setMusicUserAdmin(userId: Int, isAdmin: Boolean): MusicValidatedUser =
        executeOnActiveEndpoint { api, _ ->
            api.setMusicUserAdmin(userId, isAdmin)
        }

    suspend fun setMusicUserAccess(userId: Int, enabled: Boolean): MusicValidatedUser =
        executeOnActiveEndpoint { api, _ ->
            api.setMusicUserAccess(userId, enabled)
        }

    suspend fun updateMusicUser(userId: Int, username: String, email: String): MusicValidatedUser =
        executeOnActiveEndpoint { api, _ ->
            api.updateMusicUser(userId, username, email)
        }

    suspend fun deleteMusicUser(userId: Int): Int =
        executeOnActiveEndpoint { api, _ ->
            api.deleteMusicUser(userId)
        }

    suspend fun fetchSmtpSettings(): SmtpAdminSettings =
        executeOnActiveEndpoint { api, _ ->
            api.fetchSmtpSettings()
        }

    suspend fun saveSmtpSettings(update: SmtpSettingsUpdate): SmtpAdminSettings =
        executeOnActiveEndpoint { api, _ ->
            api.saveSmtpSettings(update)
        }

    suspend fun testSmtpSettings(to: String): String =
        executeOnActiveEndpoint { api, _ ->
            api.testSmtpSettings(to)
        }

    suspend fun fetchCodexDashboard(): CodexDashboard =
        executeOnActiveEndpoint { api, _ ->
            api.fetchCodexDashboard()
        }

    suspend fun setCodexSupervisorEnabled(enabled: Boolean): CodexSupervisorControl =
        executeOnActiveEndpoint { api, _ ->
            api.setCodexSupervisorEnabled(enabled)
        }

    suspend fun fetchCodexRunDetail(runId: String): CodexRunDetail =
        executeOnActiveEndpoint { api, _ ->
            api.fetchCodexRunDetail(runId)
        }

    suspend fun submitBugReport(
        comment: String,
        sessionLog: String,
        screenshot: File?,
        video: File?,
        appVersion: String,
        appVersionCode: Int,
        device: String,
        sdk: Int
    ): BugReportUploadResult =
        executeOnActiveEndpoint { api, _ ->
            api.submitBugReport(
                comment,
                sessionLog,
                screenshot,
                video,
                appVersion,
                appVersionCode,
                device,
                sdk
            )
        }

    suspend fun fetchTracksMatching(query: String): MusicTracksResponse {
        val clean = query.trim()
        // A blank or whitespace-only query becomes a full-search fetchTracks, which also rewrites
        // the cache.
        if (clean.isBlank()) return fetchTracks(fullSearch = true)
        // Inside the lambda, the four-argument fetchTracksMatching is another overload, not a
        // recursive call, and this is the repository.
        return executeWithFailover("tracks_query") { api, base -> fetchTracksMatching(api, base, clean, this) }
    }

    suspend fun searchInternet(
        query: String,
        limit: Int = 10,
        offset: Int = 0,
        playlists: Boolean = false
    ): MusicInternetSearchPage = executeWithFailover("internet_search") { api, _ ->
        api.searchInternet(query, limit, offset, playlists)
    }

    suspend fun resolveInternet(url: String, limit: Int = 100): MusicInternetResolution =
        executeWithFailover("internet_resolve") { api, _ ->
            api.resolveInternet(url, limit)
        }

    suspend fun previewInternet(url: String): MusicInternetPreviewCandidate =
        executeWithFailover("internet_preview") { api, base ->
            previewInternet(api, base, url, this)
        }

    suspend fun downloadInternet(
        url: String,
        filename: String = "",
        downloadMode: String = "video",
        thumbnailUrl: String = "",
        videoId: String = "",
        allowSimilar: Boolean = false
    ): MusicInternetDownloadResult = executeWithFailover("internet_download") { api, _ ->
        api.downloadInternet(url, filename, downloadMode, thumbnailUrl, videoId, allowSimilar)
    }

    suspend fun fetchInternetDuplicateReviews(status: String = "pending"): List<MusicDuplicateReview> =
        executeOnActiveEndpoint { api, _ ->
            api.fetchInternetDuplicateReviews(status)
        }

    suspend fun decideInternetDuplicateReview(
        reviewId: String,
        decision: MusicDuplicateReviewDecision
    ): MusicDuplicateReviewDecisionResult =
        executeOnActiveEndpoint { api, _ ->
            api.decideInternetDuplicateReview(reviewId, decision)
        }

    suspend fun fetchMusicDownloadStatus(jobId: String): MusicDownloadJobStatus =
        executeWithFailover("internet_download_status", FetchMusicDownloadStatusCall(jobId, this))

    suspend fun fetchMusicDownloadHistory(allUsers: Boolean = false, limit: Int = 100): List<MusicDownloadHistoryItem> =
        executeOnActiveEndpoint { api, _ ->
            api.fetchMusicDownloadHistory(allUsers, limit)
        }

    suspend fun deleteMusicDownloadHistoryItem(id: Long): Boolean =
        executeOnActiveEndpoint { api, _ ->
            api.deleteMusicDownloadHistoryItem(id)
        }

    /**
     * Returns null when the server reports no update, and the APK URL is made absolute against the
     * endpoint that answered.
     */
    suspend fun fetchUpdateInfo(): UpdateInfo? = withContext(Dispatchers.IO) {
        executeOnActiveEndpoint { api, base ->
            api.fetchUpdateInfo(BuildConfig.VERSION_CODE)?.let { info ->
                info.copy(apkUrl = buildAbsoluteUrl(info.apkUrl, base))
            }
        }
    }

    suspend fun downloadApk(info: UpdateInfo): File = withContext(Dispatchers.IO) {
        // Callers only ever receive a file that has passed verifyDownloadedApk; any failed check
        // throws instead.
        val file = DownloadApkCall(info, this@MusicRepository)()
        verifyDownloadedApk(file, info)
        file
    }

    /**
     * Checks run cheapest first: file presence, declared size and hash format, the actual size,
     * the SHA-256, then package name, version and signing certificates.
     */
    fun verifyDownloadedApk(file: File, info: UpdateInfo) {
        if (!file.isFile || file.length() <= 0L) {
            throw IllegalStateException("apk_download_empty")
        }
        if (info.sizeBytes <= 0L) {
            throw IllegalStateException("apk_size_invalid")
        }
        // The expected hash must be exactly 64 lowercase hex characters; uppercase or short values
        // are rejected before the file is hashed.
        if (!Regex("[0-9a-f]{64}").matches(info.sha256)) {
            throw IllegalStateException("apk_sha256_invalid")
        }
        if (file.length() != info.sizeBytes) {
            throw IllegalStateException("apk_size_mismatch")
        }
        if (sha256Hex(file) != info.sha256.lowercase()) {
            throw IllegalStateException("apk_hash_mismatch")
        }

        // API 28 and later read signing certificates, older releases read the legacy signatures
        // field, and the same flags are used for both the archive and the installed app.
        @Suppress("DEPRECATION")
        val packageFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
        val archiveInfo = context.packageManager.getPackageArchiveInfo(file.absolutePath, packageFlags)
            ?: throw IllegalStateException("apk_invalid")
        if (archiveInfo.packageName != context.packageName) {
            throw IllegalStateException("apk_package_mismatch")
        }
        val archiveVersionCode = packageVersionCode(archiveInfo)
        // versionName is compared only when the update info supplies one, while the version code
        // must always match.
        if (archiveVersionCode != info.versionCode ||
            (info.versionName.isNotBlank() && archiveInfo.versionName != info.versionName)
        ) {
            throw IllegalStateException("apk_version_mismatch")
        }
        val installed = context.packageManager.getPackageInfo(context.packageName, packageFlags)
        val installedDigests = packageCertificateDigests(installed)
        val archiveDigests = packageCertificateDigests(archiveInfo)
        // Empty digest sets are rejected, so a match needs two sets that are non-empty and equal.
        if (installedDigests.isEmpty() || archiveDigests.isEmpty() || installedDigests != archiveDigests) {
            throw IllegalStateException("apk_signature_mismatch")
        }
    }

    suspend fun fetchMusicFolders(): List<MusicFolder> = executeWithFailover("folders") { api, _ ->
        api.fetchMusicFolders()
    }

    suspend fun fetchPlaylists(): PlaylistsResponse = executeWithFailover("playlists") { api, _ ->
        api.fetchPlaylists()
    }

    suspend fun fetchPublicPlaylists(
        limit: Int = 20,
        offset: Int = 0
    ): PublicPlaylistsResponse = executeOnActiveEndpoint { api, _ ->
        api.fetchPublicPlaylists(limit, offset)
    }

    suspend fun createPlaylist(name: String): MusicPlaylist = executeWithFailover("playlist_create") { api, _ ->
        api.createPlaylist(name)
    }

    suspend fun renamePlaylist(playlistId: Int, name: String): Boolean = executeWithFailover("playlist_rename") { api, _ ->
        api.renamePlaylist(playlistId, name)
    }

    suspend fun deletePlaylist(playlistId: Int): Boolean = executeWithFailover("playlist_delete") { api, _ ->
        api.deletePlaylist(playlistId)
    }

    suspend fun setPlaylistVisibility(
        playlistId: Int,
        isPublic: Boolean
    ): MusicPlaylist = executeOnActiveEndpoint { api, _ ->
        api.setPlaylistVisibility(playlistId, isPublic)
    }

    suspend fun copyPublicPlaylist(
        publicId: String,
        name: String = ""
    ): PublicPlaylistCopyResult = executeOnActiveEndpoint { api, _ ->
        api.copyPublicPlaylist(publicId, name)
    }

    suspend fun removePlaylistItem(playlistId: Int, itemId: String): Boolean = executeOnActiveEndpoint { api, _ ->
        api.removePlaylistItem(playlistId, itemId)
    }

    suspend fun reorderPlaylist(playlistId: Int, itemIds: List<String>): Boolean = executeOnActiveEndpoint { api, _ ->
        api.reorderPlaylist(playlistId, itemIds)
    }

    suspend fun togglePlaylistItem(playlistId: Int, scope: String, path: String): Boolean = executeWithFailover("playlist_toggle") { api, _ ->
        api.togglePlaylistItem(playlistId, scope, path)
    }

    suspend fun addPlaylistItems(
        playlistId: Int? = null,
        name: String = "",
        items: List<MusicTrack>
    ): PlaylistBulkAddResult = executeOnActiveEndpoint { api, _ ->
        api.addPlaylistItems(playlistId, name, items)
    }

    suspend fun fetchMusicPresence(): MusicPresenceSnapshot = executeOnActiveEndpoint { api, _ ->
        api.fetchMusicPresence()
    }

    suspend fun updateMusicPresence(online: Boolean = true): MusicPresenceSnapshot = executeOnActiveEndpoint { api, _ ->
        api.updateMusicPresence(online)
    }

    suspend fun fetchJamSession(): MusicJamSession? = executeOnActiveEndpoint { api, base ->
        api.fetchJamSession()?.let { session -> normalizeJamSession(session, base) }
    }

    suspend fun createJamSession(name: String = ""): MusicJamSession = executeOnActiveEndpoint { api, base ->
        normalizeJamSession(api.createJamSession(name), base)
    }

    suspend fun joinJamSession(code: String): MusicJamSession = executeOnActiveEndpoint { api, base ->
        normalizeJamSession(api.joinJamSession(code), base)
    }

    suspend fun leaveJamSession(): Boolean = executeOnActiveEndpoint { api, _ ->
        api.leaveJamSession()
    }

    suspend fun updateJamQueue(
        action: String,
        items: List<MusicTrack> = emptyList(),
        itemId: String = "",
        position: Int? = null
    ): MusicJamSession = executeOnActiveEndpoint { api, base ->
        normalizeJamSession(api.updateJamQueue(action, items, itemId, position), base)
    }

    suspend fun updateJamPlayback(command: MusicJamPlaybackCommand): MusicJamSession = executeOnActiveEndpoint { api, base ->
        normalizeJamSession(api.updateJamPlayback(command), base)
    }

    /**
     * Queue items without a track keep their null track.
     */
    private fun normalizeJamSession(session: MusicJamSession, base: String): MusicJamSession {
        return session.copy(
            queue = session.queue.map { item ->
                item.copy(
                    track = item.track?.copy(
                        url = absolutizeUrl(item.track.url, base),
                        audioUrl = absolutizeUrl(item.track.audioUrl, base),
                        thumbnailUrl = absolutizeUrl(item.track.thumbnailUrl, base)
                    )
                )
            }
        )
    }

    suspend fun listStorage(scope: String, path: String): StorageList = executeWithFailover("storage_list") { api, _ ->
        api.listStorage(scope, path)
    }

    suspend fun createFolder(scope: String, path: String, name: String): Boolean = executeWithFailover("storage_create_folder") { api, _ ->
        api.createFolder(scope, path, name)
    }

    suspend fun saveTrackToCloud(scope: String, path: String, dest: String, playlistId: Int?): CloudSaveResult = executeWithFailover("storage_save") { api, _ ->
        api.saveTrackToCloud(scope, path, dest, playlistId)
    }

    suspend fun fetchMusicAiHome(
        scope: String = "private",
        region: String = "",
        size: Int = 8,
        discoveryLimit: Int = 4
    ): MusicAiHome = executeWithFailover("music_ai_home") { api, _ ->
        api.fetchMusicAiHome(scope, region, size, discoveryLimit)
    }

    suspend fun generateMusicAiPlaylist(
        prompt: String,
        history: List<MusicAiChatMessage> = emptyList(),
        scope: String = "private",
        size: Int = 25
    ): MusicAiGeneratedPlaylist = executeWithFailover("music_ai_playlist") { apiRef, base ->
        val playlist = apiRef.generateMusicAiPlaylist(prompt, history, scope, size)
        // The thumbnail is taken from cover, so a track with no cover ends up with a null
        // thumbnailUrl.
        playlist.copy(
            tracks = playlist.tracks.map { track ->
                track.copy(
                    thumbnailUrl = track.cover?.let { absoluteMusicApiUrl(base, it) }
                )
            },
            playlistUrl = playlist.playlistUrl?.let { absoluteMusicApiUrl(base, it) }
        )
    }

    suspend fun sendMusicAiFeedback(
        scope: String,
        path: String,
        eventType: String,
        eventValue: Double = 1.0,
        source: String = "android_music"
    ): Boolean = executeWithFailover("music_ai_feedback") { apiRef, _ ->
        apiRef.sendMusicAiFeedback(scope, path, eventType, eventValue, source)
    }

    suspend fun autoDownloadForYou(
        scope: String = "private",
        region: String = "",
        limit: Int = 3
    ): Int = executeWithFailover("music_ai_autodownload") { apiRef, _ ->
        apiRef.autoDownloadForYou(scope, region, limit)
    }

    suspend fun searchInternetMusic(query: String, limit: Int = 5): List<InternetSearchCandidate> = executeWithFailover("music_internet_search") { apiRef, _ ->
        apiRef.searchInternetMusic(query, limit)
    }

    suspend fun previewInternetMusic(url: String): InternetSearchCandidate = executeWithFailover("music_internet_preview") { apiRef, base ->
        apiRef.previewInternetMusic(url).let { candidate ->
            candidate.copy(
                audioUrl = absoluteMusicApiUrl(base, candidate.audioUrl),
                thumbnailUrl = absoluteMusicApiUrl(base, candidate.thumbnailUrl)
            )
        }
    }

    suspend fun downloadInternetMusic(
        url: String,
        scope: String = "private",
        path: String = "",
        filename: String = "",
        classifyMusic: Boolean = true,
        source: String = "android_manual_search",
        downloadMode: String = "video",
        thumbnailUrl: String = "",
        videoId: String = ""
    ): MusicImportResult = executeWithFailover("music_internet_download") { apiRef, _ ->
        apiRef.downloadInternetMusic(url, scope, path, filename, classifyMusic, source, downloadMode, thumbnailUrl, videoId)
    }

    suspend fun makeMusicPublic(): MusicPublishResult = executeWithFailover("music_publish") { apiRef, _ ->
        apiRef.makeMusicPublic()
    }

    suspend fun fetchDuplicates(folderIds: List<Int>, includeSimilar: Boolean, maxFiles: Int = 4000): DuplicateResults = executeWithFailover("duplicates") { api, _ ->
        api.fetchDuplicates(folderIds, includeSimilar, maxFiles)
    }

    suspend fun deleteRemote(scope: String, path: String): Boolean = executeWithFailover("storage_delete") { api, _ ->
        api.deleteRemote(scope, path)
    }

    fun loadCachedTracks(): MusicTracksCache? = synchronized(cacheIoLock) {
        // A missing or unreadable file yields null instead of an exception.
        val raw = try {
            atomicCacheFile.openRead().use { stream ->
                stream.bufferedReader().readText()
            }
        } catch (err: Exception) {
            null
        }
        raw?.let { decodeMusicTracksCache(it) }
    }

    suspend fun persistTracksCache(
        tracks: List<MusicTrack>,
        catalogRevision: Long,
        isAdmin: Boolean? = null,
        canEditMetadata: Boolean? = null
    ) {
        // Permissions must be given together or omitted together. For example, isAdmin true with
        // canEditMetadata null fails with IllegalArgumentException.
        require((isAdmin == null) == (canEditMetadata == null))
        writeCache(tracks, catalogRevision, isAdmin, canEditMetadata)
    }

    // Tries every candidate endpoint in turn, re-logging in once when the session has expired.
    private suspend fun <T> executeWithFailover(
        operationName: String,
        block: suspend (MusicApi, String) -> T
    ): T {
        // Prefers the active endpoint, which is the reverse of login, so calls stay on a working
        // fallback.
        val seed = activeBaseUrl.ifBlank { preferredBaseUrl }
        if (seed.isBlank()) throw IllegalStateException("base_url_not_set")
        val candidates = buildEndpointCandidates(seed)
        var lastError: Throwable? = null
        for (candidate in candidates) {
            // Reuses the existing client only for the active host and port; other candidates get a
            // fresh MusicApi.
            val apiRef = if (sameEndpointFamily(candidate, activeBaseUrl)) {
                api ?: MusicApi(candidate, SessionStore.client)
            } else {
                MusicApi(candidate, SessionStore.client)
            }
            try {
                val value = block(apiRef, candidate)
                // Success makes this candidate active, and a notice is produced only when the host
                // or port changed.
                updateActiveEndpoint(candidate, operationName, forceNotice = false)
                // This refresh is not forced, so it respects the 90-second cooldown, and its
                // failures are ignored.
                runCatching { refreshBootstrapEndpoints(apiRef, force = false) }
                return value
            } catch (err: Throwable) {
                val relogin = tryReloginAndRetry(apiRef, candidate, err, block)
                if (relogin.completed) {
                    @Suppress("UNCHECKED_CAST")
                    return relogin.value as T
                }
                // An error from the relogin or its retry replaces the original error.
                val effectiveErr = relogin.error ?: err
                lastError = effectiveErr
                // A non-retryable error stops the loop, so later candidates are never tried.
                if (!shouldRetryCandidate(effectiveErr)) throw effectiveErr
            }
        }
        // Reached when every candidate failed with a retryable error, or with request_failed when
        // there were no candidates.
        throw lastError ?: IllegalStateException("request_failed")
    }

    private suspend fun <T> executeOnActiveEndpoint(block: suspend (MusicApi, String) -> T): T {
        val candidate = activeBaseUrl.ifBlank { preferredBaseUrl }
        if (candidate.isBlank()) throw IllegalStateException("base_url_not_set")
        // The stored client is used even if it is bound to activeBaseUrl while candidate came from
        // preferredBaseUrl; that mix only happens while activeBaseUrl is blank and api is null.
        val apiRef = api ?: MusicApi(candidate, SessionStore.client)
        return try {
            block(apiRef, candidate)
        } catch (err: Throwable) {
            val relogin = tryReloginAndRetry(apiRef, candidate, err, block)
            if (relogin.completed) {
                @Suppress("UNCHECKED_CAST")
                relogin.value as T
            } else {
                throw relogin.error ?: err
            }
        }
    }

    // Re-authenticates with the stored credentials and repeats the request once.
    private suspend fun <T> tryReloginAndRetry(
        apiRef: MusicApi,
        candidate: String,
        originalError: Throwable,
        block: suspend (MusicApi, String) -> T
    ): RetryOutcome {
        // Only a 401 or a "login_required" message leads to a relogin.
        if (!isLoginRequiredError(originalError)) return RetryOutcome(completed = false)
        if (runtimeUsername.isBlank() || runtimePassword.isBlank()) return RetryOutcome(completed = false)
        return try {
            val ok = apiRef.login(runtimeUsername, runtimePassword)
            // Returning without an error makes the caller rethrow the original error.
            if (!ok || !SessionStore.hasSessionFor(candidate)) return RetryOutcome(completed = false)
            val value = block(apiRef, candidate)
            // forceNotice makes the notice appear even when the endpoint stays the same.
            updateActiveEndpoint(candidate, "relogin", forceNotice = true)
            runCatching { refreshBootstrapEndpoints(apiRef, force = false) }
            RetryOutcome(completed = true, value = value)
        } catch (err: Throwable) {
            // Covers failures of both the login and the retried block.
            RetryOutcome(completed = false, error = err)
        }
    }

    private suspend fun refreshBootstrapEndpoints(apiRef: MusicApi, force: Boolean) {
        val now = System.currentTimeMillis()
        // Example: with lastBootstrapAt at 100000 and now at 150000, the gap of 50000 is under
        // 90000, so the refresh is skipped.
        if (!force && (now - lastBootstrapAt) < bootstrapCooldownMs) return
        val bootstrap = runCatching { apiRef.fetchNetworkBootstrap(24, false) }.getOrNull() ?: return
        // Set only after a successful fetch, so a failed refresh is tried again on the next call.
        lastBootstrapAt = now
        addKnownEndpoint(bootstrap.primaryBaseUrl)
        bootstrap.nodes.forEach { node ->
            if (node.baseUrl.isNotBlank() && (node.online || node.emitting)) {
                addKnownEndpoint(node.baseUrl)
            }
        }
    }

    private fun buildEndpointCandidates(seed: String): List<String> = buildMusicServerEndpointCandidates(seed)

    private fun staticFallbacks(): List<String> = listOf(
        "https://media-host.example",
        "http://home-node.example:6300"
    )

    private fun bootstrapStaticEndpoints() {
        addKnownEndpoint("https://media-host.example")
        addKnownEndpoint("http://home-node.example:6300")
    }

    /**
     * Blank URLs are ignored. Otherwise the client is rebuilt even when the URL did not change.
     */
    private fun updateActiveEndpoint(candidate: String, reason: String, forceNotice: Boolean) {
        val normalized = normalizeBaseUrl(candidate)
        if (normalized.isBlank()) return
        val oldActive = activeBaseUrl
        activeBaseUrl = normalized
        api = MusicApi(activeBaseUrl, SessionStore.client)
        addKnownEndpoint(activeBaseUrl)

        // Compares host and port, so a change of path alone does not count as a change of
        // endpoint.
        val changed = !sameEndpointFamily(oldActive, activeBaseUrl)
        if (!changed && !forceNotice) return
        // Setting the base URL never produces a notice unless forced.
        if (reason == "set_base" && !forceNotice) return

        // LAN endpoints get the direct Wi-Fi message in both branches; other endpoints get the
        // fallback message or the main-server message.
        pendingConnectionNotice = when {
            isUsingFallback() -> {
                val host = hostLabel(activeBaseUrl)
                if (isLanEndpoint(activeBaseUrl)) {
                    "Conexion directa por Wi-Fi: $host \u00b7 mismo servidor, sin salir a Internet"
                } else {
                    "Modo respaldo activo: $host"
                }
            }
            else -> {
                val host = hostLabel(activeBaseUrl)
                if (isLanEndpoint(activeBaseUrl)) {
                    "Conexion directa por Wi-Fi: $host \u00b7 mismo servidor, sin salir a Internet"
                } else when (reason) {
                    "set_base" -> null
                    else -> "Conectado al servidor principal: $host"
                }
            }
        }
    }

    /**
     * Scores range from 0 to 3, and being online outweighs emitting.
     */
    private fun nodeHealthScore(node: MusicBootstrapNode): Int {
        var score = 0
        if (node.online) score += 2
        if (node.emitting) score += 1
        return score
    }

    private fun isLanEndpoint(raw: String): Boolean {
        return try {
            val uri = Uri.parse(normalizeBaseUrl(raw))
            val host = uri.host.orEmpty().lowercase()
            host == "localhost" ||
                host.endsWith(".local") ||
                host.startsWith("") ||
                host.startsWith("10.") ||
                host.split(*charArrayOf()).let { parts ->
                    parts.size == 4 && parts[0] == "172" && parts[1].toIntOrNull()?.let { it in 16..31 } == true
                }
        } catch (_: Throwable) {
            // Parse failures classify the endpoint as not on the LAN.
            false
        }
    }

    private fun isUsingFallback(): Boolean {
        // With either URL blank, the repository never reports fallback.
        if (preferredBaseUrl.isBlank() || activeBaseUrl.isBlank()) return false
        return !sameEndpointFamily(preferredBaseUrl, activeBaseUrl)
    }

    private fun addKnownEndpoint(raw: String) {
        val normalized = normalizeBaseUrl(raw)
        if (normalized.isBlank()) return
        knownEndpoints += normalized
    }

    /**
     * Retryable errors are IO errors, HTTP 5xx, 429 and 408, some 404s, and API errors whose
     * message mentions login_required, request_failed or invalid_response. Any other error is
     * retryable only if its message mentions a timeout or a connection or DNS failure. For
     * example, a 403 with the message "forbidden" stops failover.
     */
    private fun shouldRetryCandidate(err: Throwable?): Boolean {
        if (err == null) return false
        if (err is IOException) return true
        if (err is ApiException) {
            if (err.code >= 500 || err.code == 429 || err.code == 408) return true
            val msg = err.message.orEmpty().lowercase()
            if (err.code == 404 && (msg.contains("invalid_response") || msg.contains("not found") || msg.contains("request_failed"))) return true
            // Treating login_required as retryable lets failover move on after a relogin fails or
            // cannot run.
            if (msg.contains("login_required") || msg.contains("request_failed") || msg.contains("invalid_response")) return true
        }
        val msg = err.message.orEmpty().lowercase()
        return msg.contains("timeout") || msg.contains("failed to connect") || msg.contains("unable to resolve host")
    }

    private fun isLoginRequiredError(err: Throwable): Boolean {
        return err is ApiException && (
            err.message.orEmpty().lowercase().contains("login_required") || err.code == 401
        )
    }

    internal fun hostLabel(raw: String): String {
        val normalized = normalizeBaseUrl(raw)
        if (normalized.isBlank()) return "desconocido"
        return runCatching {
            val uri = Uri.parse(normalized)
            val host = uri.host.orEmpty().trim()
            // An explicit port is kept: a URL with host h and port 8443 gives "h:8443", while a
            // URL without a port gives just "h".
            if (host.isBlank()) normalized else if (uri.port > 0) "$host:${uri.port}" else host
        }.getOrDefault(normalized)
    }

    // Host and effective port, so URLs differing only in path or default port compare equal.
    private fun endpointKey(raw: String): String {
        val normalized = normalizeBaseUrl(raw)
        if (normalized.isBlank()) return ""
        return runCatching {
            val uri = Uri.parse(normalized)
            val scheme = uri.scheme.orEmpty().lowercase()
            val host = uri.host.orEmpty().lowercase()
            // Fills in the default port, so https with no port becomes host:443; schemes other
            // than http and https get -1.
            val port = if (uri.port > 0) uri.port else if (scheme == "https") 443 else if (scheme == "http") 80 else -1
            // With no host, the lowercased URL itself is the key.
            if (host.isBlank()) normalized.lowercase() else "$host:$port"
        }.getOrDefault(normalized.lowercase())
    }

    private fun sameEndpointFamily(a: String, b: String): Boolean {
        // Blank values never match, so executeWithFailover builds a fresh client for every
        // candidate while activeBaseUrl is blank.
        if (a.isBlank() || b.isBlank()) return false
        return endpointKey(a) == endpointKey(b)
    }

    private suspend fun writeCache(
        tracks: List<MusicTrack>,
        catalogRevision: Long,
        isAdmin: Boolean?,
        canEditMetadata: Boolean?
    ) = withContext(Dispatchers.IO) {
        // The owner falls back to the saved username when no login has happened in this process.
        val owner = runtimeUsername.ifBlank { prefs.username }.trim()
        synchronized(cacheIoLock) {
            // Reads the old cache under the same lock, and a corrupt or missing file counts as
            // having no cache.
            val existing = runCatching {
                atomicCacheFile.openRead().use { stream ->
                    decodeMusicTracksCache(stream.bufferedReader().readText())
                }
            }.getOrNull()
            // Without fresh permissions, keep the cached ones if they belong to the same user.
            val preserve = isAdmin == null &&
                existing != null &&
                existing.permissionsHydrated &&
                owner.isNotBlank() &&
                existing.ownerUsername.equals(owner, ignoreCase = true)
            // Permissions count as hydrated only when they are fresh or were carried over.
            // Example: isAdmin null and no cache to carry over gives false, false and false.
            val hydrated = isAdmin != null || preserve
            val nextIsAdmin = isAdmin ?: (preserve && existing?.isAdmin == true)
            val nextCanEdit = canEditMetadata ?: (preserve && existing?.canEditMetadata == true)
            val raw = encodeMusicTracksCache(
                MusicTracksCache(
                    System.currentTimeMillis(),
                    tracks,
                    catalogRevision,
                    owner,
                    hydrated,
                    nextIsAdmin,
                    nextCanEdit
                )
            )
            // If the temporary file cannot be opened, the write is skipped silently and the old
            // cache stays.
            val stream = try {
                atomicCacheFile.startWrite()
            } catch (err: Exception) {
                null
            }
            if (stream != null) {
                try {
                    stream.write(raw.toByteArray(Charsets.UTF_8))
                    atomicCacheFile.finishWrite(stream)
                } catch (err: Exception) {
                    // failWrite discards the partial write, keeping the previous file, and its own
                    // errors are ignored.
                    runCatching { atomicCacheFile.failWrite(stream) }
                }
            }
        }
    }

    /**
     * Anything that starts with "http", including "https", counts as absolute. Empty URLs stay
     * empty, and a blank base leaves a relative URL unchanged.
     */
    internal fun absolutizeUrl(url: String, baseUrl: String): String {
        var clean = url.trim()
        if (clean.isEmpty()) return clean
        if (!clean.startsWith("http")) {
            val root = baseUrl.trim().trimEnd(*charArrayOf())
            if (root.isNotBlank()) {
                clean = root + "/" + clean.trimStart(*charArrayOf())
            }
        }
        return clean
    }

    private fun buildAbsoluteUrl(path: String, baseUrl: String): String {
        val root = baseUrl.trim().trimEnd(*charArrayOf())
        val p = path.trim()
        // Unlike absolutizeUrl, an empty path still gets the base prepended, giving the base
        // followed by "/".
        return if (p.startsWith("http")) p else root + "/" + p.trimStart(*charArrayOf())
    }

    /**
     * value is typed Any? and cast back to T by callers. completed true means value holds the
     * result, which may be null for nullable T; error holds any failure from the relogin or the
     * retry.
     */
    private data class RetryOutcome(
        val completed: Boolean,
        val value: Any? = null,
        val error: Throwable? = null
    )
}

/**
 * Every URL comparison and storage step in the repository goes through this; a blank result means
 * the input is empty or unusable.
 */
fun normalizeBaseUrl(input: String): String = normalizeMusicServerBaseUrl(input)
