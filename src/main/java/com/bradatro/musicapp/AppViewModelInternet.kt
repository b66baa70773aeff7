/*
 * Gets music from the internet on top of the shared view-model state. Online search keeps one
 * tracked job, cancelling it on each new query, debouncing and paging by offset. Downloads are
 * keyed by downloadKey, marked in onlineDownloadingUrls and onlineDownloadProgress, and unmarked
 * in a finally block. downloadInternetItem is the common path for single, batch and retried
 * downloads: it asks the server, branches on the disposition, polls a job through
 * followInternetJob, and merges the track into the library list. Duplicate reviews are fetched,
 * notified and decided, and a decision with a job reuses that polling.
 */
package com.bradatro.musicapp

import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.MusicDownloadConflictException
import com.bradatro.musicapp.data.MusicDownloadHistoryItem
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision
import com.bradatro.musicapp.data.MusicInternetDownloadResult
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.downloadreview.InternetDuplicateReviewNotifier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Getting music from the internet: online search, preview, download, link import, download
// activity and duplicate reviews.

private fun MusicInternetItem.downloadKey(): String = internetSourceIdentity(this).ifBlank { webpageUrl.trim() }

/**
 * Every catch of Throwable below calls this first, so coroutine cancellation keeps propagating
 * instead of becoming an error message.
 */
private fun Throwable.rethrowCancellation() { if (this is CancellationException) throw this }

fun AppViewModel.setSearchOnlineEnabled(enabled: Boolean) {
    _state.update { it.copy(searchOnlineEnabled = enabled, onlineSearchError = null) }
    // Re-runs the current query at once; turning search off clears the results through
    // runOnlineSearch's early return.
    runOnlineSearch(_state.value.query, debounceMs = 0L)
}

fun AppViewModel.setOnlineSearchPlaylistsEnabled(enabled: Boolean) {
    _state.update { it.copy(onlineSearchPlaylistsEnabled = enabled) }
    // The playlists flag is read when each page is fetched, so a change restarts the search from
    // offset 0.
    runOnlineSearch(_state.value.query, debounceMs = 0L)
}

/** Searches online for [query] after a pause in typing; the Library's query change calls it too. */
internal fun AppViewModel.runOnlineSearch(query: String, debounceMs: Long = ONLINE_SEARCH_DEBOUNCE_MS) {
    // Any pending or running search, including a load-more page, is cancelled first, so only the
    // newest request writes results.
    onlineSearchJob?.cancel()
    val clean = query.trim()
    val current = _state.value
    // Search off, offline mode or a blank trimmed query resets all online search state without a
    // request.
    if (!current.searchOnlineEnabled || current.offlineMode || clean.isBlank()) {
        _state.update {
            it.copy(
                onlineSearchLoading = false, onlineSearchResults = emptyList(), onlineSearchQuery = "",
                onlineSearchNextOffset = null, onlineSearchCanLoadMore = false, onlineSearchError = null
            )
        }
        return
    }
    onlineSearchJob = viewModelScope.launch(Dispatchers.IO) {
        // This delay is the debounce: a new call within debounceMs cancels the job before it
        // fetches.
        delay(debounceMs)
        // Results are cleared and the query recorded before the first page, so
        // loadMoreOnlineResults pages the same query.
        _state.update { it.copy(onlineSearchLoading = true, onlineSearchError = null, onlineSearchQuery = clean, onlineSearchResults = emptyList()) }
        fetchOnlineSearchPage(clean, 0)
    }
}

fun AppViewModel.loadMoreOnlineResults() {
    val current = _state.value
    // No next offset means no further page; a fetch in flight, no more results or a blank recorded
    // query also stop here.
    val offset = current.onlineSearchNextOffset ?: return
    if (current.onlineSearchLoading || !current.onlineSearchCanLoadMore || current.onlineSearchQuery.isBlank()) return
    _state.update { it.copy(onlineSearchLoading = true, onlineSearchError = null) }
    // Stored in onlineSearchJob so that a new search cancels a pending page.
    onlineSearchJob = viewModelScope.launch(Dispatchers.IO) { fetchOnlineSearchPage(current.onlineSearchQuery, offset) }
}

private suspend fun AppViewModel.fetchOnlineSearchPage(query: String, offset: Int) {
    try {
        val page = repo.searchInternet(query, ONLINE_SEARCH_PAGE_SIZE, offset, _state.value.onlineSearchPlaylistsEnabled)
        _state.update {
            // Offset 0 starts a fresh list, and later pages merge into the shown results; the
            // no-results status appears only when the merged list is empty.
            val merged = mergeOnlineSearchResults(if (offset == 0) emptyList() else it.onlineSearchResults, page.items)
            it.copy(
                onlineSearchLoading = false, onlineSearchResults = merged, onlineSearchNextOffset = page.nextOffset,
                onlineSearchCanLoadMore = page.hasMore,
                onlineSearchStatus = if (merged.isEmpty()) "Sin resultados online para «$query»." else null
            )
        }
    } catch (error: Throwable) {
        error.rethrowCancellation()
        _state.update { it.copy(onlineSearchLoading = false, onlineSearchError = onlineSearchErrorMessage(error.message)) }
    }
}

/** Plays the result's audio stream through the player without downloading it. */
fun AppViewModel.previewInternetTrack(item: MusicInternetItem) {
    // The status is set before launch so progress shows at once.
    _state.update { it.copy(onlineSearchStatus = "Preparando vista previa…", onlineSearchError = null) }
    viewModelScope.launch {
        try {
            val candidate = withContext(Dispatchers.IO) { repo.previewInternet(item.webpageUrl) }
            // A transient track with scope "internet" and the download key as path; blank preview
            // fields fall back to the search result's, and duration in seconds becomes
            // milliseconds, e.g. 215 gives 215000.
            val track = MusicTrack(
                scope = "internet", path = item.downloadKey(), name = candidate.title.ifBlank { item.filenameSuggestion },
                title = candidate.title.ifBlank { item.title }, artist = candidate.artist.ifBlank { item.artist }, album = "",
                favorite = false, folder = "", size = 0L, mtime = 0L, durationMs = item.durationS * 1000L,
                url = candidate.audioUrl, audioUrl = candidate.audioUrl, thumbnailUrl = item.thumbnailUrl,
                sourceWebpageUrl = candidate.webpageUrl, sourceVideoId = item.videoId
            )
            // Replaces the player's playlist with this one track and plays it; nothing is added to
            // the library.
            playerController.setPlaylist(listOf(track), 0, playWhenReady = true)
            _state.update { it.copy(onlineSearchStatus = "Vista previa: ${track.displayTitle}") }
        } catch (error: Throwable) {
            error.rethrowCancellation()
            _state.update { it.copy(onlineSearchStatus = null, onlineSearchError = onlineSearchErrorMessage(error.message)) }
        }
    }
}

/** Downloads one result; a similar track already in the library asks first (PendingSimilarDownload). */
fun AppViewModel.downloadInternetTrack(
    item: MusicInternetItem,
    withVideo: Boolean,
    playAfterDownload: Boolean,
    allowSimilar: Boolean = false,
) {
    val key = item.downloadKey()
    // A key already downloading is ignored, so repeated taps start one download.
    if (key in _state.value.onlineDownloadingUrls) return
    // Marking before the coroutine starts lets the check above see the key at once;
    // downloadInternetItem marks it again, which only resets the same entry.
    markInternetDownload(key, "Preparando descarga...")
    viewModelScope.launch {
        val outcome = downloadInternetItem(item, withVideo, allowSimilar, playAfterDownload)
        val track = outcome?.track
        // Null outcome means the state already holds a similar-track prompt, a review notice or an
        // error, so neither playback nor the completion status follows.
        if (track != null && playAfterDownload) playerController.setPlaylist(listOf(track), 0, playWhenReady = true)
        if (outcome != null) {
            _state.update {
                it.copy(onlineSearchStatus = if (outcome.alreadyDownloaded) "Ya estaba en tu biblioteca: ${item.title}" else "Descarga completada: ${item.title}")
            }
        }
    }
}

fun AppViewModel.confirmSimilarInternetDownload() {
    // The prompt is cleared, then the same download is requested again with allowSimilar = true.
    val pending = _state.value.pendingSimilarDownload ?: return
    _state.update { it.copy(pendingSimilarDownload = null) }
    downloadInternetTrack(pending.item, pending.withVideo, pending.playAfterDownload, allowSimilar = true)
}

fun AppViewModel.dismissSimilarInternetDownload() = _state.update { it.copy(pendingSimilarDownload = null) }

private fun AppViewModel.markInternetDownload(key: String, message: String) = _state.update {
    it.copy(
        onlineDownloadingUrls = it.onlineDownloadingUrls + key,
        onlineDownloadProgress = it.onlineDownloadProgress + (key to OnlineDownloadProgress(0, message))
    )
}

/**
 * Removes the key from both the in-flight set and the progress map.
 */
private fun AppViewModel.finishInternetDownload(key: String) = _state.update {
    it.copy(onlineDownloadingUrls = it.onlineDownloadingUrls - key, onlineDownloadProgress = it.onlineDownloadProgress - key)
}

/**
 * Asks the server for the download and follows its job; null when nothing was downloaded (a similar
 * track asks for confirmation, a review is pending, or the download failed).
 */
private suspend fun AppViewModel.downloadInternetItem(
    item: MusicInternetItem,
    withVideo: Boolean,
    allowSimilar: Boolean,
    playAfterDownload: Boolean = false,
    onReview: () -> Unit = {},
): InternetDownloadOutcome? {
    // Must be the key callers marked, since progress and the in-flight set are indexed by it.
    val key = item.downloadKey()
    markInternetDownload(key, "Preparando descarga...")
    // A non-null track in the outcome is merged into the library list with mergeImportedTrack
    // before returning.
    try {
        val result = withContext(Dispatchers.IO) {
            repo.downloadInternet(
                item.webpageUrl, item.filenameSuggestion, if (withVideo) "video" else "audio",
                item.thumbnailUrl, item.videoId, allowSimilar
            )
        }
        // REMOTE_REVIEW reports the item as pending review, calls onReview, refreshes reviews and
        // returns null. SAME_NODE and SKIPPED count as already downloaded, using the server's
        // track or else a library match. JOB polls until done. INVALID throws into the generic
        // catch below.
        return when (internetDownloadDisposition(result)) {
            InternetDownloadDisposition.REMOTE_REVIEW -> {
                _state.update { it.copy(onlineSearchStatus = "«${item.title}» existe en otro nodo: pendiente de revisión.") }
                onReview()
                refreshInternetDuplicateReviews()
                null
            }
            InternetDownloadDisposition.SAME_NODE, InternetDownloadDisposition.SKIPPED ->
                InternetDownloadOutcome(result.track ?: sameNodeTrack(item), alreadyDownloaded = true)
            InternetDownloadDisposition.JOB -> InternetDownloadOutcome(followInternetJob(key, result), alreadyDownloaded = false)
            InternetDownloadDisposition.INVALID -> throw IllegalStateException("download_failed")
        }?.also { outcome -> outcome.track?.let { track -> _state.update { it.copy(tracks = mergeImportedTrack(it.tracks, track)) } } }
    } catch (conflict: MusicDownloadConflictException) {
        // The server found similar tracks, so the request is parked with its matches in
        // pendingSimilarDownload and the caller gets null.
        _state.update { it.copy(pendingSimilarDownload = PendingSimilarDownload(item, withVideo, playAfterDownload, conflict.matches)) }
        return null
    } catch (error: Throwable) {
        error.rethrowCancellation()
        _state.update { it.copy(onlineSearchError = onlineSearchErrorMessage(error.message)) }
        return null
    } finally {
        // Runs on success, failure and cancellation alike, so a key never stays marked as
        // downloading.
        finishInternetDownload(key)
    }
}

/**
 * Finds the library track the item matches on this node, for same-node results that came without a
 * track; may be null.
 */
private fun AppViewModel.sameNodeTrack(item: MusicInternetItem): MusicTrack? =
    classifyInternetLibraryMatch(item, _state.value.tracks).sameNodeTrack

/** Polls the download job, showing its progress under [key], until it ends; returns the new track. */
private suspend fun AppViewModel.followInternetJob(key: String, result: MusicInternetDownloadResult): MusicTrack? {
    // Each wait adds INTERNET_DOWNLOAD_POLL_STEP_MS to the interval, capped at
    // INTERNET_DOWNLOAD_MAX_POLL_MS; the loop gives up after INTERNET_DOWNLOAD_TIMEOUT_MS from
    // this call.
    val started = System.currentTimeMillis()
    var pollMs = INTERNET_DOWNLOAD_INITIAL_POLL_MS
    while (System.currentTimeMillis() - started < INTERNET_DOWNLOAD_TIMEOUT_MS) {
        // Waiting first means the job is never polled the moment it is created.
        delay(pollMs)
        pollMs = (pollMs + INTERNET_DOWNLOAD_POLL_STEP_MS).coerceAtMost(INTERNET_DOWNLOAD_MAX_POLL_MS)
        val job = withContext(Dispatchers.IO) { repo.fetchMusicDownloadStatus(result.jobId) }
        _state.update { it.copy(onlineDownloadProgress = it.onlineDownloadProgress + (key to job.toOnlineDownloadProgress())) }
        // Status is trimmed and lowercased; any value other than done or the three failure words
        // keeps polling.
        when (job.status.trim().lowercase()) {
            "done" -> {
                // A done job can still carry a completion error; otherwise blank job fields fall
                // back to the initial result's scope, path and filename, and a track that cannot
                // be resolved throws.
                musicDownloadCompletionError(job)?.let { throw IllegalStateException(it) }
                return resolveInternetTrackFromDownloadStatus(
                    job.track, job.scope.ifBlank { result.scope }, job.path.ifBlank { result.path },
                    job.filename.ifBlank { result.filename }, _state.value.tracks
                ) ?: throw IllegalStateException(INET_DOWNLOAD_TRACK_NOT_INDEXED)
            }
            "error", "failed", "cancelled" -> throw IllegalStateException(job.message.ifBlank { "download_failed" })
        }
    }
    // The timeout throws, which callers turn into an error message.
    throw IllegalStateException("timeout")
}

fun AppViewModel.resolveInternetLink(url: String) {
    // All earlier link state is cleared first, so an old resolution never shows beside a new
    // error.
    _state.update { it.copy(directLinkLoading = true, directLinkError = null, directLinkResolution = null, directLinkAccessibleTracks = emptyList()) }
    viewModelScope.launch(Dispatchers.IO) {
        try {
            // The trimmed URL is resolved to at most DIRECT_LINK_MAX_ITEMS items.
            val resolution = repo.resolveInternet(url.trim(), DIRECT_LINK_MAX_ITEMS)
            _state.update { it.copy(directLinkLoading = false, directLinkResolution = resolution) }
        } catch (error: Throwable) {
            error.rethrowCancellation()
            _state.update { it.copy(directLinkLoading = false, directLinkError = onlineSearchErrorMessage(error.message)) }
        }
    }
}

fun AppViewModel.clearInternetLinkResolution() = _state.update {
    it.copy(directLinkLoading = false, directLinkResolution = null, directLinkError = null, directLinkAccessibleTracks = emptyList())
}

/**
 * Downloads the picked items one after another in the background (the queue card shows them), then
 * optionally puts the available ones in a new playlist. Title-only matches never skip an item.
 */
fun AppViewModel.downloadInternetSelection(
    items: List<MusicInternetItem>,
    withVideo: Boolean = true,
    createPlaylist: Boolean,
    playlistName: String,
) {
    // Playlist entries and items already downloading are dropped; an empty pick returns without a
    // message.
    val picked = items.filterNot { it.isPlaylist || it.downloadKey() in _state.value.onlineDownloadingUrls }
    if (picked.isEmpty()) return
    // All picked items are marked before the loop so the queue card lists them at once; each then
    // downloads in turn.
    picked.forEach { markInternetDownload(it.downloadKey(), "En cola…") }
    viewModelScope.launch {
        val available = mutableListOf<MusicTrack>()
        var sameNode = 0
        var reviews = 0
        for (item in picked) {
            // allowSimilar = true so a batch never stops on a similar-track prompt; review
            // outcomes return null and are counted through onReview.
            val outcome = downloadInternetItem(item, withVideo, allowSimilar = true, onReview = { reviews++ })
            outcome?.track?.let(available::add)
            // Items the library already held are counted but still join available when a track
            // came back.
            if (outcome?.alreadyDownloaded == true) sameNode++
        }
        var createdName = ""
        if (createPlaylist && available.isNotEmpty()) {
            // A blank normalized name falls back to one built from the picked items.
            val name = normalizeInternetMixName(playlistName).ifBlank { defaultInternetMixName(picked) }
            try {
                // Only tracks that came back are added, in download order; a failure is reported
                // but the completion message still follows.
                val added = withContext(Dispatchers.IO) { repo.addPlaylistItems(name = name, items = available) }
                createdName = added.playlist.name.ifBlank { name }
                // The new playlist replaces any entry with the same id; this list is not
                // re-sorted.
                _state.update { it.copy(playlists = it.playlists.filterNot { p -> p.id == added.playlistId } + added.playlist) }
            } catch (error: Throwable) {
                error.rethrowCancellation()
                _state.update { it.copy(onlineSearchError = onlineSearchErrorMessage(error.message)) }
            }
        }
        // createdName stays empty when no playlist was made or creation failed.
        val message = buildInternetBatchCompletionMessage(picked.size, available.size, sameNode, reviews, createPlaylist, createdName)
        _state.update { it.copy(directLinkAccessibleTracks = available, onlineSearchStatus = message) }
    }
}

fun AppViewModel.loadDownloadHistory(allUsers: Boolean) {
    // The old items stay visible while loading; only loading, error and message are reset.
    _state.update { it.copy(downloadHistory = it.downloadHistory.copy(loading = true, error = null, message = null)) }
    viewModelScope.launch(Dispatchers.IO) {
        try {
            val items = repo.fetchMusicDownloadHistory(allUsers)
            // showingAllUsers changes only once the matching list arrives.
            _state.update { it.copy(downloadHistory = it.downloadHistory.copy(items = items, loading = false, showingAllUsers = allUsers)) }
        } catch (error: Throwable) {
            error.rethrowCancellation()
            _state.update { it.copy(downloadHistory = it.downloadHistory.copy(loading = false, error = onlineSearchErrorMessage(error.message))) }
        }
    }
}

fun AppViewModel.retryDownloadHistoryItem(item: MusicDownloadHistoryItem) {
    // Rebuilds a search item from the history row so the single-download path runs; with an empty
    // videoId, the key comes from internetSourceIdentity or else the trimmed source URL.
    val source = MusicInternetItem(
        title = item.title, artist = item.artist, provider = item.source, webpageUrl = item.sourceUrl,
        filenameSuggestion = item.filename, videoId = ""
    )
    // The saved mode, compared ignoring case, chooses video or audio; the download is not played.
    downloadInternetTrack(source, withVideo = item.downloadMode.equals("video", ignoreCase = true), playAfterDownload = false)
}

fun AppViewModel.deleteDownloadHistoryItem(item: MusicDownloadHistoryItem) {
    // deletingItemId holds one id, so a second delete replaces the marker.
    _state.update { it.copy(downloadHistory = it.downloadHistory.copy(deletingItemId = item.id, error = null, message = null)) }
    viewModelScope.launch(Dispatchers.IO) {
        try {
            repo.deleteMusicDownloadHistoryItem(item.id)
            _state.update {
                // On success the row is removed locally instead of reloading the history.
                it.copy(downloadHistory = it.downloadHistory.copy(
                    items = it.downloadHistory.items.filterNot { row -> row.id == item.id }, deletingItemId = null,
                    message = "Eliminado del historial"
                ))
            }
        } catch (error: Throwable) {
            error.rethrowCancellation()
            _state.update { it.copy(downloadHistory = it.downloadHistory.copy(deletingItemId = null, error = onlineSearchErrorMessage(error.message))) }
        }
    }
}

/** Opens the pending duplicate reviews, focused on [focusReviewId] when it names one. */
fun AppViewModel.openInternetDuplicateReviews(focusReviewId: String) {
    // The dialog opens before the fetch returns, and the list refreshes each time it opens.
    _state.update { it.copy(internetDuplicateReviewDialogVisible = true, internetDuplicateReviewFocusId = focusReviewId) }
    refreshInternetDuplicateReviews()
}

fun AppViewModel.dismissInternetDuplicateReviews() =
    _state.update { it.copy(internetDuplicateReviewDialogVisible = false, internetDuplicateReviewFocusId = "") }

fun AppViewModel.refreshInternetDuplicateReviews() {
    _state.update { it.copy(internetDuplicateReviewsLoading = true, internetDuplicateReviewsError = null) }
    viewModelScope.launch(Dispatchers.IO) {
        try {
            // Only reviews with status "pending" are fetched, replacing the stored list.
            val reviews = repo.fetchInternetDuplicateReviews("pending")
            _state.update { it.copy(internetDuplicateReviews = reviews, internetDuplicateReviewsLoading = false) }
            val s = _state.value
            // The notifier gets the active server address, or the saved one when none is active,
            // plus the user name.
            InternetDuplicateReviewNotifier(getApplication<android.app.Application>()).showPending(reviews, s.activeBaseUrl.ifBlank { s.baseUrl }, s.username)
        } catch (error: Throwable) {
            error.rethrowCancellation()
            _state.update { it.copy(internetDuplicateReviewsLoading = false, internetDuplicateReviewsError = onlineSearchErrorMessage(error.message)) }
        }
    }
}

/** Sends the decision; "download here" then follows the download job into the library. */
fun AppViewModel.decideInternetDuplicateReview(reviewId: String, decision: MusicDuplicateReviewDecision) {
    // A review already being decided is ignored; the row is captured before removal so its source
    // URL can key the follow-up download.
    if (reviewId in _state.value.internetDuplicateReviewDecidingIds) return
    val review = _state.value.internetDuplicateReviews.firstOrNull { it.reviewId == reviewId }
    _state.update { it.copy(internetDuplicateReviewDecidingIds = it.internetDuplicateReviewDecidingIds + reviewId, internetDuplicateReviewsError = null) }
    viewModelScope.launch {
        try {
            val result = withContext(Dispatchers.IO) { repo.decideInternetDuplicateReview(reviewId, decision) }
            _state.update {
                it.copy(
                    internetDuplicateReviews = it.internetDuplicateReviews.filterNot { r -> r.reviewId == reviewId },
                    internetDuplicateReviewDecidingIds = it.internetDuplicateReviewDecidingIds - reviewId
                )
            }
            // The decided review leaves the local list at once, then the list reloads from the
            // server.
            refreshInternetDuplicateReviews()
            // Only a result carrying a job continues; otherwise the coroutine ends here.
            val download = result.downloadResult?.takeIf { it.hasJob } ?: return@launch
            // Progress is keyed by the review's source identity, or by "review:" plus the id when
            // that is blank.
            val key = internetSourceIdentity("", review?.sourceUrl.orEmpty()).ifBlank { "review:$reviewId" }
            markInternetDownload(key, "En cola…")
            try {
                // A resulting track is merged into the library; the finally block unmarks the key
                // even when polling fails.
                followInternetJob(key, download)?.let { track -> _state.update { it.copy(tracks = mergeImportedTrack(it.tracks, track)) } }
            } finally {
                finishInternetDownload(key)
            }
        } catch (error: Throwable) {
            error.rethrowCancellation()
            // A failure removes the id from the deciding set, so the review can be decided again.
            _state.update {
                it.copy(
                    internetDuplicateReviewDecidingIds = it.internetDuplicateReviewDecidingIds - reviewId,
                    internetDuplicateReviewsError = onlineSearchErrorMessage(error.message)
                )
            }
        }
    }
}
