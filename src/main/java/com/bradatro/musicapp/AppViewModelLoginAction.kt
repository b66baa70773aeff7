/*
 * Logs in against a submitted server and moves the shared `_state` through connecting, failure or
 * success. Setting the base URL and logging in run inside one `runCatching`. A failure first tries
 * an offline login, then records a readable error. A rejected login records an invalid-credentials
 * error. A successful login saves the credentials and switches the manual queue owner. It then
 * updates the state, keeping cached catalog fields only for the same user, and starts the network,
 * catalog, collaboration and duplicate-review refreshes in order. When `automatic` is true, both
 * failure paths clear `error` instead of showing a message.
 */
package com.bradatro.musicapp

import android.util.Log

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

suspend fun AppViewModel.performLogin(submitted: AppUiState, automatic: Boolean) {
    Log.i("MSO", "login start base=${submitted.baseUrl} user=${submitted.username} auto=$automatic")
    _state.update {
        it.copy(
            loading = true,
            catalogSyncPhase = CatalogSyncPhase.Connecting,
            error = null
        )
    }
    // `setBaseUrl` must run before `login` so the login targets the submitted server, and an
    // exception from either call reaches `onFailure`.
    runCatching {
        repo.setBaseUrl(submitted.baseUrl)
        repo.login(submitted.username, submitted.password)
    }.onFailure { err ->
        // A cancelled login (the scope torn down) is no failure: it propagates and writes nothing.
        if (err is CancellationException) throw err
        Log.w("MSO", "login failed base=${submitted.baseUrl} msg=${err.message}", err)
        // A successful offline fallback returns here, before any error or `loggedIn = false` is
        // written.
        if (tryOfflineLogin(submitted)) return@performLogin
        // For example, the message "base_url_not_set" maps to the invalid-address text, and a null
        // or blank message maps to the generic connection text.
        val msg = when (err.message) {
            "server_url_invalid", "base_url_not_set" -> "La direccion del servidor no es valida"
            else -> err.message?.takeIf { it.isNotBlank() } ?: "No se pudo conectar al servidor"
        }
        _state.update {
            applyConnectionSnapshot(it.copy(
                loggedIn = false,
                loading = false,
                catalogSyncPhase = CatalogSyncPhase.Idle,
                error = if (automatic) null else msg
            ), true)
        }
    }.onSuccess { ok ->
        if (!ok) {
            Log.w("MSO", "login rejected base=${submitted.baseUrl} user=${submitted.username}")
            _state.update {
                it.copy(
                    loggedIn = false,
                    loading = false,
                    catalogSyncPhase = CatalogSyncPhase.Idle,
                    error = if (automatic) null else "Credenciales invalidas"
                ).let { updated -> applyConnectionSnapshot(updated, true) }
            }
            return@performLogin
        }

        // This runs in `onSuccess`, outside `runCatching`, so an exception here propagates to the
        // caller instead of reaching the failure branch.
        val info = repo.getConnectionInfo()
        // Blank URLs from the server fall back to the submitted one. For example, an
        // `activeBaseUrl` of "" becomes `submitted.baseUrl`.
        val preferredBaseUrl = info.preferredBaseUrl.ifBlank { submitted.baseUrl }
        val activeBaseUrl = info.activeBaseUrl.ifBlank { submitted.baseUrl }
        Log.i(
            "MSO",
            "login success preferred=$preferredBaseUrl active=$activeBaseUrl fallback=${info.usingFallback}"
        )

        // The username is saved in both branches, but the password is kept only when `remember` is
        // set and is otherwise overwritten with "".
        if (submitted.remember) {
            prefs.username = submitted.username
            prefs.password = submitted.password
            prefs.remember = true
        } else {
            prefs.username = submitted.username
            prefs.password = ""
            prefs.remember = false
        }
        switchManualQueueOwner(submitted.username)

        _state.update {
            // Cached catalog data is kept only when it was loaded for the same user.
            val cachedUserMatches = catalogCacheMatchesUser(
                ownerUsername = it.catalogOwnerUsername,
                loginUsername = submitted.username
            )
            // For example, if the cached owner is another user, `tracks` is emptied,
            // `catalogRevision` becomes -1L, and the permission and cache flags become false.
            val updated = it.copy(
                loggedIn = true,
                baseUrl = preferredBaseUrl,
                activeBaseUrl = activeBaseUrl,
                loading = false,
                onlyDownloaded = it.onlyDownloadedPreference,
                offlineMode = false,
                manualOffline = false,
                error = null,
                catalogSyncPhase = CatalogSyncPhase.Local,
                tracks = if (cachedUserMatches) it.tracks else emptyList(),
                canEditMetadata = if (cachedUserMatches) it.canEditMetadata else false,
                isAdmin = if (cachedUserMatches) it.isAdmin else false,
                trackPermissionsHydrated = cachedUserMatches && it.trackPermissionsHydrated,
                catalogRevision = if (cachedUserMatches) it.catalogRevision else -1L,
                catalogOwnerUsername = submitted.username,
                usingCache = cachedUserMatches && it.usingCache
            )
            applyConnectionSnapshot(updated)
        }
        refreshNetworkServers()
        // This reads `catalogRevision` after the update above, so after a user switch it passes
        // -1L.
        val refreshMode = musicCatalogRefreshMode(false, _state.value.catalogRevision)
        refreshTracks(forceRefresh = refreshMode == MusicCatalogRefreshMode.Full, userInitiated = false)
        startCollaborationSync()
        refreshInternetDuplicateReviews()
    }
}
