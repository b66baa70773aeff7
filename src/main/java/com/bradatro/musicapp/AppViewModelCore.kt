package com.bradatro.musicapp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.media3.session.MediaController
import com.bradatro.musicapp.data.MusicRepository
import com.bradatro.musicapp.data.OfflineRepository
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.player.MusicPlayerController
import com.bradatro.musicapp.player.PlayerUiState
import java.util.concurrent.atomic.AtomicLong
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's view model: its state and the objects its members share. The members themselves are
 * extension functions in the AppViewModel*.kt files and the files of each area.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal val repo = MusicRepository(application)
    internal val prefs: SecurePrefs = repo.prefs
    internal val playerController = MusicPlayerController(application)

    // The server address is a setting: the saved one seeds the login form.
    internal val _state = MutableStateFlow(
        AppUiState(
            baseUrl = prefs.baseUrl,
            username = prefs.username,
            password = if (prefs.remember) prefs.password else "",
            remember = prefs.remember
        )
    )
    val state: StateFlow<AppUiState> = _state.asStateFlow()
    val playerState: StateFlow<PlayerUiState> = playerController.uiState
    val mediaController: StateFlow<MediaController?> = playerController.controllerState
    internal val _queueState = MutableStateFlow(QueueUiState())
    val queueState: StateFlow<QueueUiState> = _queueState.asStateFlow()

    internal val manualQueueIds = MutableStateFlow<List<String>>(emptyList())
    internal val jamStateEpoch = AtomicLong(0L)
    internal var restoredManualQueueFromPlayer = false
    internal var pendingInitialTrackId: String? = null
    internal var autoRefreshJob: Job? = null
    internal var lastAutoRefreshAt = 0L
    internal var pendingDeepLink: MusicDeepLink? = null
    internal var onlineSearchJob: Job? = null // the running online search (internet area)
    internal val offlineRepo = OfflineRepository(application).also { r -> _state.update { it.copy(offline = r.loadEntries()) } } // keep offline (library area)
    internal var collaborationSyncJob: Job? = null // presence and jam poll (jam area)
    internal val playbackMemory = PlaybackMemory().also { startPlaybackObservers() } // playback: history, suggestions, player observers

    init {
        // The cached catalog of the last user is shown until the first sync; a remembered login
        // connects again by itself.
        repo.loadCachedTracks()?.let { cache ->
            _state.update {
                it.copy(
                    tracks = cache.tracks, catalogRevision = cache.catalogRevision, catalogOwnerUsername = cache.ownerUsername,
                    isAdmin = cache.isAdmin, canEditMetadata = cache.canEditMetadata, usingCache = true, lastSync = cache.timestamp
                )
            }
        }
        // A transient connection notice clears itself after a while unless a newer one replaced it.
        viewModelScope.launch { ConnectionNoticeFlow(state).distinctUntilChanged().collectLatest { ConnectionNoticeExpiry(this@AppViewModel)(it) } }
        val saved = _state.value
        if (saved.remember && saved.baseUrl.isNotBlank() && saved.username.isNotBlank() && saved.password.isNotBlank()) {
            viewModelScope.launch(Dispatchers.IO) { performLogin(saved, automatic = true) }
        }
    }
}
