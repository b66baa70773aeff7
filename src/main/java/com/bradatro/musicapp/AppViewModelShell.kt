package com.bradatro.musicapp

import com.bradatro.musicapp.data.normalizeMusicServerBaseUrl
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.OfflineLoginSnapshot
import com.bradatro.musicapp.data.SignupRequestForm
import com.bradatro.musicapp.data.canUseOfflineLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// The shell's members: login, account request, server switch, offline mode, catalog sync, logout,
// deep links and the update check.

fun AppViewModel.updateUsername(value: String) = _state.update { it.copy(username = value) }
fun AppViewModel.updatePassword(value: String) = _state.update { it.copy(password = value) }
fun AppViewModel.toggleRemember(value: Boolean) = _state.update { it.copy(remember = value) }
fun AppViewModel.updateBaseUrl(value: String) = _state.update { it.copy(baseUrl = value) }

fun AppViewModel.login() {
    val submitted = _state.value
    if (submitted.loading) return
    viewModelScope.launch(Dispatchers.IO) { performLogin(submitted, automatic = false) }
}

/** Enters with the cached catalog when the server can't be reached and the saved credentials match. */
internal fun AppViewModel.tryOfflineLogin(submitted: AppUiState): Boolean {
    val cache = repo.loadCachedTracks()
    val snapshot = OfflineLoginSnapshot(
        submitted.username, submitted.password, prefs.username, prefs.password,
        cache?.tracks?.size ?: 0
    )
    if (cache == null || !canUseOfflineLogin(snapshot) ||
        !catalogCacheMatchesUser(cache.ownerUsername, submitted.username)
    ) return false
    _state.update {
        it.copy(
            loggedIn = true, loading = false, offlineMode = true, catalogSyncPhase = CatalogSyncPhase.Idle,
            tracks = cache.tracks, catalogRevision = cache.catalogRevision, catalogOwnerUsername = cache.ownerUsername,
            isAdmin = cache.isAdmin, canEditMetadata = cache.canEditMetadata, usingCache = true,
            lastSync = cache.timestamp, error = null
        )
    }
    return true
}

/** Reads the repository's endpoint state into the UI state and takes its pending notice. */
internal fun AppViewModel.applyConnectionSnapshot(state: AppUiState, retainPreviousNotice: Boolean = false): AppUiState {
    val info = repo.getConnectionInfo()
    val activeIsLan = isLanConnectionEndpoint(info.activeBaseUrl)
    val fallbackNotice = if (info.usingFallback) "Conectado por una ruta alternativa" else null
    val policy = resolveConnectionNoticePolicy(
        repo.consumeConnectionNotice(), state.connectionNotice, state.connectionNoticeTransient,
        retainPreviousNotice, info.usingFallback, activeIsLan, fallbackNotice
    )
    val changed = policy.text != state.connectionNotice
    return state.copy(
        activeBaseUrl = info.activeBaseUrl.ifBlank { state.activeBaseUrl },
        fallbackActive = info.usingFallback,
        knownEndpointCount = info.knownEndpointCount,
        connectionNotice = policy.text,
        connectionNoticeTransient = policy.transient,
        connectionNoticeToken = if (changed) state.connectionNoticeToken + 1 else state.connectionNoticeToken
    )
}

/** Loads the manual queue saved for this user. */
internal fun AppViewModel.switchManualQueueOwner(username: String) {
    manualQueueIds.value = prefs.loadManualQueueTrackIds(username)
}

fun AppViewModel.requestSignup(form: SignupRequestForm) {
    val baseUrl = _state.value.baseUrl
    _state.update { it.copy(signupRequestLoading = true, signupRequestError = null, signupRequestMessage = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.requestSignup(baseUrl, form) }
            .onSuccess { response ->
                val text = response.message.ifBlank {
                    if (response.alreadyPending) "Ya tienes una solicitud pendiente." else "Solicitud enviada."
                }
                _state.update { it.copy(signupRequestLoading = false, signupRequestMessage = text) }
            }
            .onFailure { err ->
                _state.update {
                    it.copy(signupRequestLoading = false, signupRequestError = friendlyMusicError(err.message.orEmpty()))
                }
            }
    }
}

fun AppViewModel.clearSignupRequestFeedback() =
    _state.update { it.copy(signupRequestLoading = false, signupRequestMessage = null, signupRequestError = null) }

fun AppViewModel.refreshNetworkServers() {
    _state.update { it.copy(networkServersLoading = true) }
    viewModelScope.launch(Dispatchers.IO) {
        val servers = runCatching { repo.discoverNetworkServers() }.getOrDefault(_state.value.networkServers)
        _state.update { applyConnectionSnapshot(it.copy(networkServers = servers, networkServersLoading = false), true) }
    }
}

/** Manual offline mode: the library shows only what is kept on the device. */
fun AppViewModel.setOfflineOverride(enabled: Boolean) {
    _state.update {
        it.copy(manualOffline = enabled, offlineMode = enabled || !it.networkOnline, onlyDownloaded = enabled || it.onlyDownloadedPreference)
    }
    if (!enabled) reconnect()
}

fun AppViewModel.toggleNetworkMode() = setOfflineOverride(!_state.value.manualOffline)

/** Logs in again with the current credentials and syncs the catalog. */
fun AppViewModel.reconnect() {
    val current = _state.value
    _state.update { it.copy(manualOffline = false, networkOnline = true) }
    if (current.username.isBlank() || current.password.isBlank()) {
        refreshTracks(forceRefresh = false, userInitiated = true)
        return
    }
    viewModelScope.launch(Dispatchers.IO) { performLogin(_state.value, automatic = true) }
}

fun AppViewModel.refreshTracks(forceRefresh: Boolean = false, userInitiated: Boolean = true) {
    val current = _state.value
    if (!current.loggedIn || current.manualOffline || current.autoRefreshing) return
    viewModelScope.launch(Dispatchers.IO) { syncCatalog(forceRefresh, auto = false, userInitiated = userInitiated) }
}

/** Refresh on resume and every five minutes; skipped within a minute of the last one. */
fun AppViewModel.autoRefreshTracks() {
    val current = _state.value
    val now = System.currentTimeMillis()
    if (!current.loggedIn || current.offlineMode || !canStartCatalogRefresh(current.loading, current.autoRefreshing)) return
    if (now - lastAutoRefreshAt < AUTO_REFRESH_COOLDOWN_MS) return
    lastAutoRefreshAt = now
    viewModelScope.launch(Dispatchers.IO) { syncCatalog(forceFull = false, auto = true, userInitiated = false) }
}

internal suspend fun AppViewModel.syncCatalog(forceFull: Boolean, auto: Boolean, userInitiated: Boolean) {
    _state.update {
        if (auto) it.copy(autoRefreshing = true)
        else it.copy(loading = userInitiated, catalogSyncPhase = CatalogSyncPhase.Network, catalogSyncMessage = null)
    }
    val start = _state.value
    runCatching {
        if (musicCatalogRefreshMode(forceFull, start.catalogRevision) == MusicCatalogRefreshMode.Delta) {
            val changes = repo.fetchTrackChanges(start.catalogRevision)
            if (changes.resetRequired) return@runCatching syncFull(start)
            _state.update {
                it.copy(
                    tracks = applyMusicTrackChanges(it.tracks, changes), catalogRevision = changes.catalogRevision,
                    isAdmin = changes.isAdmin, canEditMetadata = changes.canEditMetadata,
                    canManageMusicServer = changes.canManageMusicServer, networkRemoteEnabled = changes.networkRemoteEnabled
                )
            }
            repo.persistTracksCache(_state.value.tracks, changes.catalogRevision, changes.isAdmin, changes.canEditMetadata)
        } else {
            syncFull(start)
        }
    }.onSuccess {
        _state.update {
            applyConnectionSnapshot(
                it.copy(
                    loading = false, autoRefreshing = false, catalogSyncPhase = CatalogSyncPhase.Idle,
                    catalogSyncMessage = "Catálogo actualizado: ${it.tracks.size} canciones", lastSync = System.currentTimeMillis(),
                    usingCache = false, trackPermissionsHydrated = true, networkOnline = true,
                    offlineMode = it.manualOffline, error = null
                ), true
            )
        }
        openPendingDeepLink()
    }.onFailure { err ->
        Log.w("MSO", "catalog sync failed auto=$auto msg=${err.message}", err)
        if (auto && shouldReauthenticateAfterAutoRefresh(err.message, start.username, start.password)) {
            _state.update { it.copy(autoRefreshing = false) }
            performLogin(_state.value, automatic = true)
            return
        }
        _state.update {
            it.copy(
                loading = false, autoRefreshing = false, catalogSyncPhase = CatalogSyncPhase.Idle,
                catalogSyncMessage = "No se pudo actualizar el catálogo",
                error = if (userInitiated) friendlyMusicError(err.message.orEmpty()) else it.error
            )
        }
    }
}

private suspend fun AppViewModel.syncFull(start: AppUiState) {
    val response = repo.fetchTracks()
    _state.update {
        val keep = shouldKeepExistingTracksOnFullSync(it.tracks, response.tracks, start.catalogRevision < 0)
        it.copy(
            tracks = if (keep) it.tracks else response.tracks, catalogRevision = response.catalogRevision,
            isAdmin = response.isAdmin, canEditMetadata = response.canEditMetadata,
            canManageMusicServer = response.canManageMusicServer, networkRemoteEnabled = response.networkRemoteEnabled
        )
    }
}

/** Starts the five-minute catalog refresh while the app is in front. */
fun AppViewModel.onAppForegrounded() {
    if (autoRefreshJob?.isActive == true) return
    autoRefreshJob = viewModelScope.launch {
        while (isActive) {
            delay(AUTO_REFRESH_INTERVAL_MS)
            autoRefreshTracks()
        }
    }
}

fun AppViewModel.onAppBackgrounded() {
    autoRefreshJob?.cancel()
    autoRefreshJob = null
}

fun AppViewModel.logout() {
    onAppBackgrounded()
    repo.clearSession()
    if (!prefs.remember) prefs.password = ""
    _state.update {
        AppUiState(
            baseUrl = it.baseUrl, username = it.username, remember = prefs.remember,
            password = if (prefs.remember) prefs.password else "",
            tracks = it.tracks, catalogRevision = it.catalogRevision, catalogOwnerUsername = it.catalogOwnerUsername
        )
    }
}

/** Opens a shared track or jam link: switches to its server when it names another, then plays or joins. */
fun AppViewModel.handleMusicDeepLink(link: String) {
    val parsed = parseMusicDeepLink(link) ?: return
    val current = _state.value
    val server = normalizeMusicServerBaseUrl(parsed.serverBaseUrl)
    if (server.isNotBlank() && server != normalizeMusicServerBaseUrl(current.baseUrl)) {
        _state.update { it.copy(baseUrl = server) }
        if (current.loggedIn) reconnect()
    }
    pendingDeepLink = parsed
    openPendingDeepLink()
}

/** Runs a parsed link once the catalog holds its track (or at once for a jam code). */
internal fun AppViewModel.openPendingDeepLink() {
    val link = pendingDeepLink ?: return
    val current = _state.value
    if (!current.loggedIn) return
    if (link.jamCode.isNotBlank()) {
        pendingDeepLink = null
        joinJam(link.jamCode)
        return
    }
    val track = current.tracks.firstOrNull {
        it.scope.equals(link.scope, ignoreCase = true) && it.path.trim('/') == link.path.trim('/')
    } ?: return
    pendingDeepLink = null
    playTrack(track)
}

fun AppViewModel.checkForUpdate() {
    _state.update { it.copy(updateLoading = true, updateMessage = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.fetchUpdateInfo() }
            .onSuccess { info ->
                val available = info != null && info.versionCode > BuildConfig.VERSION_CODE
                _state.update {
                    it.copy(
                        updateLoading = false, updateInfo = info, updateAvailable = available,
                        updateMessage = if (available) "Nueva versión ${info?.versionName} disponible" else "La app está actualizada"
                    )
                }
            }
            .onFailure { err ->
                _state.update { it.copy(updateLoading = false, updateMessage = friendlyMusicError(err.message.orEmpty())) }
            }
    }
}
