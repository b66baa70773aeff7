/*
 * Pure helpers and tuning constants for a music app's view model. They cover merging online search
 * pages, building and matching download track ids, applying catalog changes, and turning jam
 * sessions into queue views. They also handle connection notices, polling policy, playback history
 * and signup admin state. Every function builds its result from its arguments alone and keeps no
 * state of its own. Several helpers form pairs. jamTrackForSubmission writes the path layout that
 * jamQueueItemLibraryTrackIds later splits back into a library id. projectJamQueue and
 * currentPlaybackTrackForUi both rely on the queue-resolution helpers below them.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDownloadJobStatus
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicJamPlaybackCommand
import com.bradatro.musicapp.data.MusicJamQueueItem
import com.bradatro.musicapp.data.MusicJamSession
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.MusicTrackChanges
import com.bradatro.musicapp.data.MusicValidatedUser
import com.bradatro.musicapp.data.PlaylistItem
import com.bradatro.musicapp.data.PublicMusicPlaylist
import com.bradatro.musicapp.data.SignupAccessRequest
import com.bradatro.musicapp.data.SignupReviewAction
import com.bradatro.musicapp.data.preserveArtworkFrom
import java.net.URI
import java.util.Locale

internal const val DEFAULT_BASE_URL = "https://music.example"
internal const val JAM_CATALOG_BUSY_RETRY_COUNT = 20
internal const val JAM_CATALOG_BUSY_RETRY_MS = 100L
internal const val JAM_CATALOG_DEFERRED_REFRESH_MS = 750L
internal const val INET_DOWNLOAD_TRACK_NOT_INDEXED = "inet_download_track_not_indexed"
internal const val ONLINE_SEARCH_PAGE_SIZE = 10
internal const val ONLINE_SEARCH_DEBOUNCE_MS = 350L
internal const val DIRECT_LINK_MAX_ITEMS = 100
internal const val INTERNET_DOWNLOAD_INITIAL_POLL_MS = 250L
internal const val INTERNET_DOWNLOAD_MAX_POLL_MS = 2_000L
internal const val INTERNET_DOWNLOAD_POLL_STEP_MS = 250L
internal const val INTERNET_DOWNLOAD_TIMEOUT_MS = 600_000L
internal const val INTERNET_METADATA_POLL_MS = 2_000L
internal const val INTERNET_METADATA_TIMEOUT_MS = 120_000L
/**
 * Scope given to private tracks by jamTrackForSubmission; jamQueueItemLibraryTrackIds compares
 * against it case-insensitively.
 */
internal const val MUSIC_COMMUNITY_SERVER_SCOPE = "remote:2000000000"
internal const val CONNECTION_NOTICE_DURATION_MS = 4_500L
internal const val TRACK_ACTION_MESSAGE_MS = 3_500L
internal const val CATALOG_SYNC_MESSAGE_MS = 4_500L
/**
 * 5 * 60 is an Int, and the final 1000L makes the product a Long: 300,000 ms.
 */
internal const val AUTO_REFRESH_INTERVAL_MS = 5 * 60 * 1000L
internal const val AUTO_REFRESH_COOLDOWN_MS = 60 * 1000L
internal const val MUSIC_PRESENCE_HEARTBEAT_MS = 20_000L
/**
 * collaborationSyncPolicy uses these three delays: 2 s for an active jam in the foreground, 6 s
 * for an active jam in the background, and 12 s in the foreground with no jam.
 */
internal const val MUSIC_JAM_ACTIVE_POLL_MS = 2_000L
internal const val MUSIC_JAM_BACKGROUND_POLL_MS = 6_000L
internal const val MUSIC_JAM_IDLE_POLL_MS = 12_000L

/**
 * Concatenates the old results with the new page and keeps only the first item for each key, so
 * existing entries keep their place and repeats on the next page are dropped. The key is
 * internetSourceIdentity, falling back to the trimmed webpage URL when that is blank.
 */
internal fun mergeOnlineSearchResults(
    existing: List<MusicInternetItem>,
    nextPage: List<MusicInternetItem>,
): List<MusicInternetItem> {
    val seen = mutableSetOf<String>()
    val merged = mutableListOf<MusicInternetItem>()
    for (item in existing + nextPage) {
        val key = internetSourceIdentity(item).ifBlank { item.webpageUrl.trim() }
        if (seen.add(key)) merged += item
    }
    return merged
}

/**
 * Branches are tested top to bottom, and the substring checks can match longer codes. For example,
 * a value containing both queue_full and timeout gets the queue message. A value matching no
 * branch is returned trimmed, as the server sent it.
 */
internal fun onlineSearchErrorMessage(raw: String?): String {
    val value = raw?.trim().orEmpty()
    return when {
        value.contains("queue_full", ignoreCase = true) ->
            "El nodo tiene demasiadas descargas; espera y reintenta."
        value.equals("login_required", ignoreCase = true) ->
            "Necesitas iniciar sesion para usar busqueda online."
        value.equals("invalid_url", ignoreCase = true) ->
            "El enlace no es válido. Usa una URL completa."
        value.equals("unsupported_link", ignoreCase = true) ->
            "El enlace no contiene una pista compatible."
        value.equals("playlist_empty", ignoreCase = true) ->
            "La playlist no contiene pistas disponibles."
        value.equals("link_resolve_failed", ignoreCase = true) ->
            "No se pudo analizar el enlace."
        value.equals("", ignoreCase = true) ->
            "El nodo musical no tiene activa la descarga online."
        value.contains("timeout", ignoreCase = true) ->
            "La busqueda online tardo demasiado. Reintenta."
        value.contains("network", ignoreCase = true) ||
            value.contains("request_failed", ignoreCase = true) ->
            "No se pudo conectar para buscar online."
        value.isBlank() -> "No se pudo completar la accion online."
        else -> value
    }
}

/**
 * Builds "scope:folder/name". For scope " Private ", path "\Rock\" and filename "a/b/song.mp3",
 * the result is "private:Rock/song.mp3". A blank scope becomes "private" and a blank path gives
 * "private:song.mp3".
 */
internal fun musicDownloadTrackId(
    scope: String,
    path: String,
    filename: String,
): String {
    val safeScope = scope.trim().lowercase(Locale.ROOT).ifBlank { "private" }
    val cleanPath = path.replace('\\', '/').trim('/')
    val cleanName = filename.replace('\\', '/').substringAfterLast('/').trim()
    // A filename that is empty after cutting to its last segment yields an empty id instead of
    // "scope:folder/".
    if (cleanName.isBlank()) return ""
    val relative = listOf(cleanPath, cleanName).filter(String::isNotBlank).joinToString("/")
    return "$safeScope:$relative"
}

/**
 * A new id is put at the front of the list. An identical track returns the same list instance, so
 * an unchanged merge can be detected cheaply. A changed track is replaced in place in a copy,
 * keeping its position.
 */
internal fun mergeImportedTrack(
    current: List<MusicTrack>,
    imported: MusicTrack,
): List<MusicTrack> {
    val existingIndex = current.indexOfFirst { it.id == imported.id }
    if (existingIndex < 0) return listOf(imported) + current
    if (current[existingIndex] == imported) return current
    return current.toMutableList().also { it[existingIndex] = imported }
}

internal fun applyMusicTrackChanges(
    current: List<MusicTrack>,
    changes: MusicTrackChanges,
): List<MusicTrack> {
    // Deletions run before upserts. A track that is both deleted and upserted therefore ends up
    // present, moved to the front by mergeImportedTrack.
    var next = current
    if (changes.deletedIds.isNotEmpty()) {
        next = next.filterNot { it.id in changes.deletedIds }
    }
    for (track in changes.upserts) {
        next = mergeImportedTrack(next, track)
    }
    return next
}

/**
 * Only a job marked "done" that produced no result file and skipped nothing counts as failed. Its
 * own message is used only when errors were counted and the text is non-blank; otherwise a generic
 * retry hint is returned. Every other job gives null.
 */
internal fun musicDownloadCompletionError(job: MusicDownloadJobStatus): String? {
    if (
        job.status.trim().equals("done", ignoreCase = true) &&
        job.result.isBlank() &&
        job.skippedCount <= 0
    ) {
        return job.message.takeIf { job.errorCount > 0 && it.isNotBlank() }
            ?: "La descarga termino sin crear ningun archivo. Pulsa Descargar para reintentar."
    }
    return null
}

/**
 * The track embedded in the job status wins. Without it, a blank result name gives null. Next
 * comes an exact match on the id musicDownloadTrackId would build. Last is a looser match on the
 * same scope (ignoring case) and the same normalized folder, with the name equal either in full or
 * without its extension.
 */
internal fun resolveInternetTrackFromDownloadStatus(
    jobTrack: MusicTrack?,
    fallbackScope: String,
    fallbackPath: String,
    resultName: String,
    candidateTracks: List<MusicTrack>,
): MusicTrack? {
    if (jobTrack != null) return jobTrack
    if (resultName.isBlank()) return null
    val scope = fallbackScope.ifBlank { "private" }
    val expectedId = musicDownloadTrackId(
        scope = scope,
        path = fallbackPath,
        filename = resultName,
    )
    // With no dot, substringBeforeLast returns the whole name. So "song.opus" gives base "song",
    // which still matches a catalog track named "Song.mp3".
    val expectedBase = resultName.substringBeforeLast('.', resultName).trim()
    val normalizedPath = fallbackPath.replace('\\', '/').trim('/')
    return candidateTracks.firstOrNull { it.id == expectedId }
        ?: candidateTracks.firstOrNull { track ->
            track.scope.equals(scope, ignoreCase = true) &&
                track.folder.replace('\\', '/').trim('/') == normalizedPath &&
                (
                    track.name.equals(resultName, ignoreCase = true) ||
                        track.name.substringBeforeLast('.', track.name)
                            .equals(expectedBase, ignoreCase = true)
                    )
        }
}

/**
 * The outcome sentence always comes first, followed by optional clauses joined with "; ". Example:
 * completed 3, available 2, one skipped and no playlist gives "Selección procesada: 2 de 3 pistas
 * disponibles; 1 ya estaba en este nodo (sin descarga nueva)".
 */
internal fun buildInternetBatchCompletionMessage(
    completedCount: Int,
    availableCount: Int,
    sameNodeSkippedCount: Int,
    remoteReviewCount: Int,
    requestedPlaylist: Boolean,
    createdPlaylistName: String,
): String {
    val availableLabel = if (availableCount == 1) "1 pista disponible" else "$availableCount pistas disponibles"
    val selectedLabel = if (completedCount == 1) "1 pista" else "$completedCount pistas"
    val outcome = when {
        requestedPlaylist && createdPlaylistName.isNotBlank() ->
            "Playlist «$createdPlaylistName» con $availableLabel"
        requestedPlaylist -> "No se creó la playlist: no hay pistas accesibles"
        availableCount > 0 -> "Selección procesada: $availableCount de $selectedLabel disponibles"
        else -> "Selección procesada: $selectedLabel"
    }
    return buildList {
        add(outcome)
        if (sameNodeSkippedCount > 0) {
            add(
                if (sameNodeSkippedCount == 1) {
                    "1 ya estaba en este nodo (sin descarga nueva)"
                } else {
                    "$sameNodeSkippedCount ya estaban en este nodo (sin descarga nueva)"
                },
            )
        }
        if (remoteReviewCount > 0) {
            add(
                if (requestedPlaylist && createdPlaylistName.isNotBlank()) {
                    "$remoteReviewCount pendientes de revisión; la playlist queda parcial y no se completará automáticamente al resolverlas"
                } else {
                    "$remoteReviewCount pendientes de revisión"
                },
            )
        }
    }.joinToString("; ")
}

/** Groups playlist items by playlist, ordered by position, without duplicate track ids. */
internal fun playlistTrackOrder(items: List<PlaylistItem>): Map<Int, List<String>> =
    items.groupBy { it.playlistId }
        .mapValues { (_, playlistItems) ->
            playlistItems.sortedBy { it.position }.map { it.trackId }.distinct()
        }

/**
 * Only visibility fields come from the server response. Blank publicId or updatedAt values in the
 * response keep the current ones, and every other field stays as in the current playlist.
 */
internal fun mergePlaylistVisibility(
    current: MusicPlaylist,
    response: MusicPlaylist,
): MusicPlaylist = current.copy(
    publicId = response.publicId.ifBlank { current.publicId },
    isPublic = response.isPublic,
    updatedAt = response.updatedAt.ifBlank { current.updatedAt },
)

/**
 * When appending, existing entries come first, so distinctBy keeps the already shown copy of a
 * repeated publicId. Otherwise the page replaces the list but is still deduplicated.
 */
internal fun mergePublicPlaylistPages(
    existing: List<PublicMusicPlaylist>,
    page: List<PublicMusicPlaylist>,
    append: Boolean,
): List<PublicMusicPlaylist> =
    (if (append) existing + page else page).distinctBy { it.publicId }

/**
 * Each reason code maps to one sentence, and unknown codes map to the fallback. distinct drops
 * repeated sentences, and an empty reason list also ends at the fallback. Example: ["unavailable",
 * "invalid"] with 2 blocked gives "La playlist sigue privada. Hay canciones que ya no están
 * disponibles. 2 canciones bloqueadas."
 */
internal fun playlistPublishErrorMessage(
    blockedCount: Int,
    reasons: List<String>,
): String {
    val fallback = "Revisa que todas las canciones se puedan compartir."
    val details = reasons.map { reason ->
        when (reason.trim().lowercase(Locale.ROOT)) {
            "empty_playlist" -> "Añade al menos una canción."
            "too_many_items" -> "La playlist admite un máximo de 500 canciones."
            "non_public_scope" -> "Hay canciones privadas o remotas."
            "invalid", "invalid_or_unavailable", "unavailable" -> "Hay canciones que ya no están disponibles."
            else -> fallback
        }
    }.distinct().joinToString(" ")
    val detail = details.ifBlank { fallback }
    // Negative counts are treated as zero, so no blocked label is added.
    val blocked = blockedCount.coerceAtLeast(0)
    val blockedLabel = when (blocked) {
        0 -> ""
        1 -> " 1 canción bloqueada."
        else -> " $blocked canciones bloqueadas."
    }
    return "La playlist sigue privada. $detail$blockedLabel"
}

/**
 * Progress is converted with toInt and clamped, so 140 shows as 100 and -5 as 0. A blank server
 * message is replaced by the label built from the status.
 */
internal fun MusicDownloadJobStatus.toOnlineDownloadProgress(): OnlineDownloadProgress =
    OnlineDownloadProgress(
        percent = progress.toInt().coerceIn(0, 100),
        message = message.ifBlank { downloadStatusLabel() },
        etaSeconds = etaSeconds.coerceAtLeast(0),
    )

/**
 * The status is matched after trimming and lowercasing, so " Running " still counts as running.
 */
private fun MusicDownloadJobStatus.downloadStatusLabel(): String {
    val safeStatus = status.trim().lowercase(Locale.ROOT)
    val percent = progress.toInt().coerceIn(0, 100)
    val eta = etaSeconds.coerceAtLeast(0)
    val etaLabel = when {
        eta <= 0 -> ""
        // ETA formatting: 125 s gives " · 2m 5s", 45 s gives " · 45s", and zero or negative gives
        // nothing.
        eta >= 60 -> " · ${eta / 60}m ${eta % 60}s"
        else -> " · ${eta}s"
    }
    return when (safeStatus) {
        "queued" -> "En cola..."
        "running" -> "Descargando $percent%$etaLabel"
        "downloaded", "processing_metadata" -> "Descarga lista; organizando metadatos..."
        "done" -> if (skippedCount > 0) "Ya estaba descargada" else "Descarga completada"
        else -> message.ifBlank { "Preparando descarga..." }
    }
}

/**
 * List equality compares elements pairwise in order, so a reordered catalog counts as changed.
 */
internal fun musicTracksChanged(
    current: List<MusicTrack>,
    next: List<MusicTrack>,
): Boolean = current != next

/**
 * Maps queue payload items to full tracks before discarding queue entries
 * that the current user can neither render nor resolve from the local library.
 */
internal fun resolvedJamQueueTracks(
    session: MusicJamSession,
    catalogTracks: List<MusicTrack>,
): List<ResolvedJamQueueTrack> {
    // associateBy keeps the last catalog track for a repeated id. A queue item's embedded track is
    // preferred over the catalog, and items with neither are dropped.
    val trackById = catalogTracks.associateBy(MusicTrack::id)
    return session.queue.mapNotNull { item ->
        item.track?.let { ResolvedJamQueueTrack(item.id, it) }
            ?: trackById[item.trackId]?.let { ResolvedJamQueueTrack(item.id, it) }
    }
}

/**
 * Projects the server queue into the current song, the upcoming queue and the
 * history while preserving the backend order.
 */
internal fun projectJamQueue(
    session: MusicJamSession,
    catalogTracks: List<MusicTrack>,
): JamQueueProjection {
    // The current entry is the first resolved item whose queue item id or track id matches
    // playback. If nothing matches it is null and nothing is removed from upcoming.
    val current = resolvedJamQueueTracks(session, catalogTracks).firstOrNull {
        it.itemId == session.playback.queueItemId ||
            it.track.id == session.playback.resolvedTrackId
    }
    // History reuses the queue resolver by passing a copy of the session whose queue is the
    // history list.
    val history = resolvedJamQueueTracks(
        session.copy(queue = session.history, history = emptyList()),
        catalogTracks,
    ).map(ResolvedJamQueueTrack::track)
    // Only the current item is filtered out, so items that sit before it in the server queue still
    // appear in upcoming.
    val upcoming = resolvedJamQueueTracks(session, catalogTracks)
        .filterNot { it.itemId == current?.itemId }
    return JamQueueProjection(current, upcoming, history)
}

/**
 * A member whose user id equals the owner id is master. A user not found among members gets id 0
 * and can still be master by a case-insensitive match on the owner username.
 */
internal fun isJamPlaybackMaster(
    session: MusicJamSession,
    currentUsername: String,
): Boolean {
    val currentUserId = jamCurrentUserId(session, currentUsername)
    return (currentUserId > 0 && currentUserId == session.ownerUserId) ||
        session.ownerUsername.equals(currentUsername.trim(), ignoreCase = true)
}

/** Resolves the track for a media id from the catalog, falling back to the jam queue. */
internal fun currentPlaybackTrackForUi(
    mediaId: String?,
    catalogTracks: List<MusicTrack>,
    jamSession: MusicJamSession?,
    currentUsername: String,
): MusicTrack? {
    val id = mediaId?.trim().orEmpty()
    if (id.isBlank()) return null
    // An exact catalog hit returns at once. The jam queue is only searched for ids the catalog
    // does not hold.
    catalogTracks.firstOrNull { it.id == id }?.let { return it }
    val session = jamSession ?: return null
    val currentUserId = jamCurrentUserId(session, currentUsername)
    // A queue item matches on its raw track id, on its embedded track's id, or on a library id
    // derived from the community path for this user.
    val queueTrack = session.queue.firstOrNull { item ->
        item.trackId == id ||
            item.track?.id == id ||
            id in jamQueueItemLibraryTrackIds(item, currentUserId)
    } ?: return null
    val fallback = queueTrack.track
    val libraryId = jamQueueItemLibraryTrackIds(queueTrack, currentUserId)
    val library = catalogTracks.firstOrNull { it.id in libraryId }
    // A catalog track found through the item's library ids is preferred but takes artwork from the
    // embedded track. With no catalog match, the embedded track, possibly null, is returned.
    return when {
        library != null && fallback != null -> library.preserveArtworkFrom(fallback)
        library != null -> library
        else -> fallback
    }
}

/**
 * "private" and "server" are always shareable. A "remote:" scope is shareable only when the text
 * up to the next colon is a positive Int: "remote:7:x" passes, while "remote:0" and "remote:abc"
 * do not.
 */
internal fun isJamShareableTrackScope(scope: String): Boolean {
    val normalized = scope.trim().lowercase(Locale.ROOT)
    return when {
        normalized == "private" || normalized == "server" -> true
        normalized.startsWith("remote:") ->
            normalized.removePrefix("remote:").substringBefore(":").toIntOrNull()?.let { it > 0 } == true
        else -> false
    }
}

/**
 * Moves the current user's private tracks to the community server scope,
 * prefixing the path with the user id.
 */
internal fun jamTrackForSubmission(
    track: MusicTrack,
    currentUserId: Int,
): MusicTrack {
    // The track is returned unchanged when the user id is unknown (zero or less), the scope is not
    // private, or the normalized path is blank.
    if (currentUserId <= 0 || !track.scope.trim().equals("private", ignoreCase = true)) {
        return track
    }
    val languageRelativePath = track.path.replace('\\', '/').trim('/')
    if (languageRelativePath.isBlank()) return track
    // Example: user 42 with path "\Rock\a.mp3" becomes "42/private/Rock/a.mp3" in the community
    // scope. jamQueueItemLibraryTrackIds splits this layout back into "private:Rock/a.mp3".
    return track.copy(
        scope = MUSIC_COMMUNITY_SERVER_SCOPE,
        path = "$currentUserId/private/$languageRelativePath",
    )
}

/**
 * Clears every in-progress marker of a jam action while recording the failure text; other jam
 * fields are kept.
 */
internal fun AppUiState.withJamActionFailure(message: String): AppUiState = copy(
    jam = jam.copy(
        loading = false,
        actionInFlight = false,
        pendingAction = null,
        actionFailure = message,
    ),
)

/**
 * Keeps the persisted manual ids that still follow the current playback
 * position; without a valid position all persisted ids are kept.
 */
internal fun reconcileRestoredManualQueueIds(
    persistedManualIds: List<String>,
    playbackMediaIds: List<String>,
    currentIndex: Int,
): List<String> {
    if (persistedManualIds.isEmpty()) return emptyList()
    // With no valid playback position the persisted ids are kept, with duplicates removed.
    if (currentIndex < 0 || currentIndex >= playbackMediaIds.size) {
        return persistedManualIds.distinct()
    }
    val known = persistedManualIds.toSet()
    // Example: persisted [b, d, x], playback [a, b, c, d] at index 1 gives [d]. The current b and
    // the absent x are dropped, and the result follows playback order, not persisted order.
    return playbackMediaIds.drop(currentIndex + 1).filter(known::contains).distinct()
}

/**
 * The manual list is checked first, so an id present in both lists is reported as AlreadyManual.
 */
internal fun queueTrackAddMode(
    trackId: String,
    manualTrackIds: List<String>,
    automaticTrackIds: List<String>,
): QueueTrackAddMode = when (trackId) {
    in manualTrackIds -> QueueTrackAddMode.AlreadyManual
    in automaticTrackIds -> QueueTrackAddMode.PromoteAutomatic
    else -> QueueTrackAddMode.InsertManual
}

/**
 * Returns 0 when the username is not among the members. The helpers here treat any id of 0 or less
 * as unknown.
 */
internal fun jamCurrentUserId(
    session: MusicJamSession,
    currentUsername: String,
): Int = session.members.firstOrNull {
    it.username.equals(currentUsername.trim(), ignoreCase = true)
}?.userId ?: 0

internal fun jamQueueItemMatchesTrack(
    item: MusicJamQueueItem,
    track: MusicTrack,
    currentUserId: Int,
): Boolean = track.id in jamQueueItemLibraryTrackIds(item, currentUserId)

/** Returns the library track ids queued in the jam, excluding the item now playing. */
internal fun jamLibraryQueuedTrackIds(
    session: MusicJamSession,
    currentUsername: String,
): Set<String> {
    // Besides the playing queue item, any item whose track id equals the resolved playback track
    // is excluded, so every queued copy of the playing song is skipped. The linked set keeps queue
    // order without repeats.
    val currentUserId = jamCurrentUserId(session, currentUsername)
    return session.queue.asSequence()
        .filterNot {
            it.id == session.playback.queueItemId ||
                it.trackId == session.playback.resolvedTrackId
        }
        .flatMap { jamQueueItemLibraryTrackIds(it, currentUserId).asSequence() }
        .toCollection(linkedSetOf())
}

private fun jamQueueItemLibraryTrackIds(
    item: MusicJamQueueItem,
    currentUserId: Int,
): Set<String> {
    // The raw track id is always included. A second library id is added only for community-scope
    // items whose path has the form owner/scope/rest.
    val ids = linkedSetOf(item.trackId)
    if (currentUserId <= 0 || !item.scope.equals(MUSIC_COMMUNITY_SERVER_SCOPE, ignoreCase = true)) {
        return ids
    }
    // limit = 3 keeps any further slashes inside the relative path. So "42/private/Rock/a.mp3"
    // splits into 42, private and "Rock/a.mp3".
    val parts = item.path.replace('\\', '/').split('/', limit = 3)
    val owner = parts.getOrNull(0)?.removePrefix("")?.toIntOrNull() ?: return ids
    val sourceScope = parts.getOrNull(1)?.trim()?.lowercase(Locale.ROOT).orEmpty()
    val relativePath = parts.getOrNull(2).orEmpty()
    // The derived id is added only when the path's owner is the current user and the source scope
    // is private or server. Example result: "private:Rock/a.mp3".
    if (
        owner == currentUserId &&
        sourceScope in setOf("private", "server") &&
        relativePath.isNotBlank()
    ) {
        ids += "$sourceScope:$relativePath"
    }
    return ids
}

/** Lists queued track ids that have no embedded track and are absent from the catalog. */
internal fun unresolvedJamTrackIds(
    session: MusicJamSession,
    catalogTracks: List<MusicTrack>,
): Set<String> {
    // A hash set gives fast lookups. The linked result set keeps first-seen queue order and drops
    // repeated ids; history items are not checked.
    val knownTracks = catalogTracks.asSequence().map(MusicTrack::id).toHashSet()
    return session.queue.asSequence()
        .mapNotNullTo(linkedSetOf()) { item ->
            item.trackId.takeIf { item.track == null && it !in knownTracks }
        }
}

/**
 * Rejects jam refreshes from an older request epoch or while an action is in
 * flight. A response for the same session must also not roll back a revision.
 */
internal fun shouldApplyJamRefresh(
    requestEpoch: Long,
    currentEpoch: Long,
    currentActionInFlight: Boolean,
    currentSession: MusicJamSession?,
    incomingSession: MusicJamSession?,
): Boolean = requestEpoch == currentEpoch &&
    !currentActionInFlight &&
    (
        currentSession == null ||
            incomingSession == null ||
            currentSession.id != incomingSession.id ||
            (
                incomingSession.revision >= currentSession.revision &&
                    incomingSession.playback.revision >= currentSession.playback.revision
                )
        )

/**
 * Reacts only to updates about the signed-in user whose admin flag actually flipped.
 */
internal fun shouldRehydrateTrackPermissions(
    previousIsAdmin: Boolean,
    updated: MusicValidatedUser,
): Boolean = updated.isCurrentUser && previousIsAdmin != updated.isAdmin

/**
 * Editing needs both the track's own permission flag and a scope that does not start with
 * "remote:".
 */
internal fun canEditTrackMetadata(track: MusicTrack): Boolean =
    track.canEditMetadata && !track.scope.startsWith("remote:")

/**
 * Decides which connection message is shown and whether it may expire.
 * An active remote fallback notice is persistent. Fresh notices are transient;
 * a retained message expires only when it was already transient.
 */
internal fun resolveConnectionNoticePolicy(
    freshNotice: String?,
    previousNotice: String?,
    previousTransient: Boolean,
    retainPreviousNotice: Boolean,
    fallbackActive: Boolean,
    activeIsLan: Boolean,
    fallbackNotice: String?,
): ConnectionNoticePolicy = when {
    // Branches are checked in priority order. An active remote fallback with a notice beats even a
    // fresh notice, but not while the active endpoint is on the LAN.
    fallbackActive && !activeIsLan && !fallbackNotice.isNullOrBlank() ->
        ConnectionNoticePolicy(fallbackNotice, transient = false, canOverrideFallback = false)
    !freshNotice.isNullOrBlank() ->
        ConnectionNoticePolicy(freshNotice, transient = true, canOverrideFallback = true)
    // A previous notice survives only if it was transient; a persistent previous notice is dropped
    // and the result is empty.
    retainPreviousNotice && previousTransient && !previousNotice.isNullOrBlank() ->
        ConnectionNoticePolicy(previousNotice, transient = true, canOverrideFallback = false)
    else -> ConnectionNoticePolicy(null, transient = false, canOverrideFallback = false)
}

/**
 * A timed connection notice may clear itself only when no newer or more critical
 * endpoint message has taken ownership in the meantime.
 */
internal fun shouldExpireConnectionNotice(
    expectedToken: Long,
    currentToken: Long,
    expectedText: String,
    currentText: String?,
    currentTransient: Boolean,
    persistentFallback: Boolean,
): Boolean = expectedToken == currentToken &&
    expectedText == currentText &&
    currentTransient &&
    !persistentFallback

/**
 * The host comes from the parsed URI and is lowercased. A missing host never matches, and a parse
 * failure gives false.
 */
internal fun isLanConnectionEndpoint(raw: String): Boolean = runCatching {
    val host = URI(raw).host.orEmpty().lowercase(Locale.ROOT)
    val segments = host.split('.')
    val privateBlock = segments.size == 4 &&
        segments[0] == "172" &&
        segments[1].toIntOrNull() in 16..31
    host == "localhost" ||
        host.endsWith(".local") ||
        host.startsWith("192.168.") ||
        host.startsWith("10.") ||
        privateBlock
}.getOrDefault(false)

/**
 * Chooses presence and jam polling for the current app state; nothing is
 * polled while logged out or offline.
 */
internal fun collaborationSyncPolicy(
    loggedIn: Boolean,
    offlineMode: Boolean,
    foreground: Boolean,
    jamActive: Boolean,
): CollaborationSyncPolicy {
    // Logged out or offline means no presence or jam refresh and a zero delay.
    if (!loggedIn || offlineMode) return CollaborationSyncPolicy(false, false, 0L)
    if (foreground) {
        return CollaborationSyncPolicy(
            refreshPresence = true,
            refreshJam = true,
            delayMs = if (jamActive) MUSIC_JAM_ACTIVE_POLL_MS else MUSIC_JAM_IDLE_POLL_MS,
        )
    }
    // In the background, presence is never refreshed, and the jam only while one is active;
    // otherwise the delay is zero.
    return CollaborationSyncPolicy(
        refreshPresence = false,
        refreshJam = jamActive,
        delayMs = if (jamActive) MUSIC_JAM_BACKGROUND_POLL_MS else 0L,
    )
}

/**
 * Appends the previous track id unless suppressed, blank or equal to the
 * current one, keeping at most [maxSize] entries.
 */
internal fun updatePlaybackHistory(
    history: List<String>,
    previousId: String?,
    currentId: String,
    suppressPrevious: Boolean,
    maxSize: Int = 30,
): List<String> {
    // Example: history [a, b], previous c and current d give [a, b, c]. If previous equals
    // current, history is unchanged.
    val next = if (suppressPrevious || previousId.isNullOrBlank() || previousId == currentId || maxSize <= 0) {
        history
    } else {
        (history + previousId).takeLast(maxSize)
    }
    // Trimming again also caps an oversized incoming history, and a maxSize of zero or less yields
    // an empty list.
    return next.takeLast(maxSize.coerceAtLeast(0))
}

/** Retries a stale playback command once with the session's current playback revision. */
internal fun nextJamPlaybackRetryCommand(
    command: MusicJamPlaybackCommand,
    response: MusicJamSession,
    retryAttempt: Int,
): MusicJamPlaybackCommand? = when {
    // Only the first attempt (retryAttempt 0) is retried, rebased on the revision the server
    // returned. Any later stale reply gives null.
    response.staleRevision && retryAttempt < 1 ->
        command.copy(baseRevision = response.playback.revision)
    else -> null
}

/** An explicit full refresh or a missing catalog revision forces a full sync. */
internal fun musicCatalogRefreshMode(
    explicitFull: Boolean,
    catalogRevision: Long,
): MusicCatalogRefreshMode = if (shouldUseMusicCatalogDelta(explicitFull, catalogRevision)) {
    MusicCatalogRefreshMode.Delta
} else {
    MusicCatalogRefreshMode.Full
}

/**
 * Keeps the current catalog when a full sync returns nothing or less than a quarter of it. With
 * 100 current tracks, 24 new keeps them (96 < 100) and 25 replaces them. The Long multiply avoids
 * Int overflow.
 */
internal fun shouldKeepExistingTracksOnFullSync(
    currentTracks: List<MusicTrack>,
    newTracks: List<MusicTrack>,
    allowEmptyReplacement: Boolean,
): Boolean = !allowEmptyReplacement &&
    currentTracks.isNotEmpty() &&
    (newTracks.isEmpty() || newTracks.size.toLong() * 4L < currentTracks.size)

/**
 * Allows replacing the catalog with an empty response, except when an empty
 * remote response would wipe a non-empty catalog.
 */
internal fun resolveEmptyCatalogReplacementPolicy(
    currentTracks: List<MusicTrack>,
    responseTracks: List<MusicTrack>,
    allowEmptyReplacement: Boolean,
    includeRemoteRequest: Boolean,
): Boolean {
    // Disallowed replacement is always false. When allowed, only a remote request that returns
    // nothing over a non-empty catalog is refused.
    if (!allowEmptyReplacement) return false
    return !includeRemoteRequest || currentTracks.isEmpty() || responseTracks.isNotEmpty()
}

/** Uses the cached catalog as baseline when nothing is loaded and the cache belongs to the user. */
internal fun musicCatalogBaselineTracks(
    liveTracks: List<MusicTrack>,
    cachedTracks: List<MusicTrack>,
    cacheMatchesUser: Boolean,
): List<MusicTrack> = if (
    liveTracks.isEmpty() && cacheMatchesUser && cachedTracks.isNotEmpty()
) {
    cachedTracks
} else {
    liveTracks
}

/**
 * Needs both stored credentials and an error mentioning login_required; a null error gives false.
 */
internal fun shouldReauthenticateAfterAutoRefresh(
    errorMessage: String?,
    username: String,
    password: String,
): Boolean = username.isNotBlank() &&
    password.isNotBlank() &&
    errorMessage?.contains("login_required", ignoreCase = true) == true

/**
 * Both trimmed names must be non-blank, so a cache with no owner never matches any login.
 */
internal fun catalogCacheMatchesUser(
    ownerUsername: String,
    loginUsername: String,
): Boolean = ownerUsername.trim().isNotBlank() &&
    loginUsername.trim().isNotBlank() &&
    ownerUsername.trim().equals(loginUsername.trim(), ignoreCase = true)

internal fun buildQueuePlaylistSnapshot(
    currentId: String?,
    catalogTracks: List<MusicTrack>,
    manualTracks: List<MusicTrack>,
    autoTracks: List<MusicTrack>,
): List<MusicTrack> {
    // The current track is looked up in the catalog first, then in the queues. An unknown id is
    // left out.
    val current = currentId?.let { id ->
        catalogTracks.firstOrNull { it.id == id } ?: (manualTracks + autoTracks).firstOrNull { it.id == id }
    }
    // distinctBy keeps first occurrences, so the current track appears once at the head, followed
    // by manual tracks and then automatic ones.
    return (listOfNotNull(current) + manualTracks + autoTracks).distinctBy { it.id }
}

/**
 * Existing requests stay visible during a reload; only the error and message are cleared.
 */
internal fun SignupAdminUiState.loading(): SignupAdminUiState = copy(
    loading = true,
    error = null,
    message = null,
)

/**
 * The message is not cleared, so a success text from a review survives the reload that follows it.
 */
internal fun SignupAdminUiState.loaded(
    requests: List<SignupAccessRequest>,
): SignupAdminUiState = copy(
    requests = requests,
    loading = false,
    reviewingRequestId = null,
    error = null,
)

/**
 * The previous request list is kept when a reload fails.
 */
internal fun SignupAdminUiState.loadFailed(message: String): SignupAdminUiState = copy(
    loading = false,
    reviewingRequestId = null,
    error = message,
)

internal fun SignupAdminUiState.reviewStarted(requestId: Int): SignupAdminUiState = copy(
    reviewingRequestId = requestId,
    error = null,
    message = null,
)

/**
 * The reviewed request is removed locally, so the list is updated without a reload.
 */
internal fun SignupAdminUiState.reviewSucceeded(
    requestId: Int,
    username: String,
    action: SignupReviewAction,
): SignupAdminUiState {
    val successText = when (action) {
        SignupReviewAction.Approve -> "Acceso aprobado para $username."
        SignupReviewAction.Reject -> "Solicitud de $username rechazada."
    }
    return copy(
        requests = requests.filterNot { it.id == requestId },
        reviewingRequestId = null,
        error = null,
        message = successText,
    )
}

/**
 * The request stays in the list and any earlier message is kept.
 */
internal fun SignupAdminUiState.reviewFailed(message: String): SignupAdminUiState = copy(
    reviewingRequestId = null,
    error = message,
)

/** True when the track is in the favorites playlist or flagged as favorite in the catalog. */
private fun AppUiState.favoriteTrackIds(trackId: String): Boolean =
    playlistItems[favoritePlaylistId]?.contains(trackId) == true ||
        tracks.any { it.id == trackId && it.favorite }

/**
 * The manual queue has priority; the result is null when both queues are empty.
 */
internal fun nextTrackForQueue(queueState: QueueUiState): MusicTrack? =
    queueState.manual.firstOrNull() ?: queueState.auto.firstOrNull()

/**
 * Server-reported library ids are used when present, otherwise the manual queue ids; the automatic
 * queue is never included. The playing track is always removed.
 */
internal fun queuedTrackIdsForLibrary(queueState: QueueUiState): Set<String> {
    val queuedIds = queueState.libraryQueuedIds.ifEmpty {
        queueState.manual.mapTo(linkedSetOf()) { it.id }
    }
    return queuedIds.asSequence()
        .filterNot { it == queueState.currentId }
        .toSet()
}

/**
 * Blocks only when offline and the target track is not available offline.
 */
internal fun canCommitPreviousHistoryNavigation(
    offlineMode: Boolean,
    availableOffline: Boolean,
): Boolean = !offlineMode || availableOffline

/**
 * Either refresh already in progress blocks a new one.
 */
internal fun canStartCatalogRefresh(
    loading: Boolean,
    autoRefreshing: Boolean,
): Boolean = !loading && !autoRefreshing

/**
 * Forces a full pass before the first hydration and whenever the admin flag changes.
 */
internal fun shouldForceFullTrackPermissionHydration(
    permissionsHydrated: Boolean,
    previousIsAdmin: Boolean,
    incomingIsAdmin: Boolean,
): Boolean = !permissionsHydrated || previousIsAdmin != incomingIsAdmin

/**
 * True only when remote tracks were requested and none came back.
 */
internal fun shouldRetryLocalCatalogAfterRemoteEmpty(
    includeRemoteRequest: Boolean,
    remoteTrackCount: Int,
): Boolean = includeRemoteRequest && remoteTrackCount == 0

/**
 * Any negative revision means none is known: -1 forces Full, while 0 allows Delta.
 */
internal fun shouldUseMusicCatalogDelta(
    forceFull: Boolean,
    catalogRevision: Long,
): Boolean = !forceFull && catalogRevision >= 0L
