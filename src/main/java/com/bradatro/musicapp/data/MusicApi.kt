/*
 * Wraps the music server's HTTP endpoints as suspend methods that return typed models. Most
 * endpoint methods go through getJson or postJson into requestJson, which builds the URL with
 * buildUrl, runs the call on Dispatchers.IO through the shared OkHttpClient and turns failures
 * into ApiException. The parse functions read every field with opt* and a default, so a missing
 * key yields 0, an empty string, false or an empty list instead of throwing. Track listing,
 * storage listing and network bootstrap hand off to separate call classes, while chunk upload and
 * jam session calls run their own requests with their own error rules.
 */
package com.bradatro.musicapp.data

import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

// Client of the music server: session cookie from the shared client, snake_case JSON with ok/error.
class MusicApi(val baseUrl: String, val client: OkHttpClient) {

    fun buildUrl(path: String, query: Map<String, String> = emptyMap()): HttpUrl =
        (baseUrl.trim().trimEnd('/') + path).toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()

    // The body's "error" (or "message"), login_required for an HTML login page or 401, else fallback.
    fun apiErrorMessage(code: Int, raw: String, fallback: String = "request_failed"): String {
        // A body that is not a JSON object yields null here instead of throwing, so plain-text or
        // HTML error pages still reach the status and HTML checks below.
        val json = runCatching { JSONObject(raw) }.getOrNull()
        // A blank or missing "error" falls through to "message". For example
        // {"error":"","message":" quota "} gives "quota" after trimming, and a null json gives an
        // empty string.
        val fromJson = json?.optString("error", "")?.ifBlank { json.optString("message", "") }.orEmpty().trim()
        return when {
            fromJson.isNotBlank() -> fromJson
            // Reached only when the body carried no usable text. A 401, or any status whose body
            // contains an <html tag, maps to login_required, so a 500 whose body is an HTML page
            // also reports login_required.
            code == 401 || raw.contains("<html", ignoreCase = true) -> "login_required"
            else -> fallback
        }
    }

    /**
     * Called after the status has already been checked. Any parse failure becomes an ApiException
     * with the same status code: login_required when the raw text contains <html, invalid_response
     * otherwise. For example, a 200 with body "OK" gives invalid_response.
     */
    fun parseJsonObjectOrThrow(code: Int, raw: String): JSONObject = try {
        JSONObject(raw)
    } catch (_: Exception) {
        throw ApiException(code, if (raw.contains("<html", ignoreCase = true)) "login_required" else "invalid_response")
    }

    // One JSON call: non-2xx, unparsable body, ok=false or an error key all throw ApiException.
    internal suspend fun requestJson(
        method: String,
        path: String,
        fallback: String,
        query: Map<String, String> = emptyMap(),
        body: JSONObject? = null
    ): JSONObject = withContext(Dispatchers.IO) {
        // GET and DELETE pass a null body to method(). A body is attached only when a JSONObject
        // is given, and it is serialized with JSON_MEDIA as its content type.
        val request = Request.Builder()
            .url(buildUrl(path, query))
            .method(method, body?.toString()?.toRequestBody(JSON_MEDIA))
            .header("Accept", "application/json")
            .build()
        // execute() blocks, which is why the whole function runs inside
        // withContext(Dispatchers.IO). use closes the response body even when an ApiException is
        // thrown inside the block.
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // The status is checked before parsing, so error pages never reach the JSON parser.
            // The message is chosen by apiErrorMessage, using this call's fallback.
            if (!response.isSuccessful) throw ApiException(response.code, apiErrorMessage(response.code, raw, fallback))
            val json = parseJsonObjectOrThrow(response.code, raw)
            // ok defaults to the absence of an error key. {"ok":false} throws with the fallback,
            // {"error":"x"} without ok throws with "x", {"ok":true,"error":"x"} passes, and {}
            // passes. The whole response object is returned, not an inner data field.
            if (!json.optBoolean("ok", !json.has("error"))) throw ApiException(response.code, json.optString("error", fallback))
            json
        }
    }

    /**
     * Each GET caller supplies its own fallback error code, which becomes the ApiException message
     * when the server gives none.
     */
    private suspend fun getJson(path: String, fallback: String, query: Map<String, String> = emptyMap()) =
        requestJson("GET", path, fallback, query)

    /**
     * Always sends a JSON body. Callers with no arguments pass an empty JSONObject, so the POST
     * still carries "{}".
     */
    private suspend fun postJson(path: String, fallback: String, body: JSONObject) = requestJson("POST", path, fallback, body = body)

    // --- parsers ---

    // Same keys as the tracks cache (snake_case or camelCase).
    fun parseMusicTrack(json: JSONObject): MusicTrack = json.toCachedMusicTrack()

    /**
     * Missing keys give id 0 and empty strings. Callers that fall back to an empty JSONObject,
     * such as createPlaylist, therefore get a playlist with id 0 instead of an exception.
     */
    fun parseMusicPlaylist(json: JSONObject) = MusicPlaylist(
        id = json.optInt("id", 0),
        name = json.optString("name", ""),
        isFavorite = json.optBoolean("is_favorite", false),
        publicId = json.optString("public_id", ""),
        isPublic = json.optBoolean("is_public", false),
        trackCount = json.optInt("track_count", 0),
        updatedAt = json.optString("updated_at", ""),
    )

    /**
     * musicAccess and validated default to true when their keys are absent, unlike isAdmin,
     * isWebAdmin and isCurrentUser, which default to false.
     */
    fun parseMusicValidatedUser(json: JSONObject) = MusicValidatedUser(
        id = json.optInt("id", 0),
        username = json.optString("username", ""),
        displayName = json.optString("display_name", ""),
        email = json.optString("email", ""),
        isAdmin = json.optBoolean("is_admin", false),
        isWebAdmin = json.optBoolean("is_web_admin", false),
        isCurrentUser = json.optBoolean("is_current_user", false),
        musicAccess = json.optBoolean("music_access", true),
        validated = json.optBoolean("validated", true),
        avatarUrl = json.optString("avatar_url", ""),
    )

    /**
     * A null array becomes an empty list. Elements that are not objects are skipped by
     * optJSONObject, and a mapper that returns null drops its element too; parseMusicInternetItem
     * relies on this. For example, [{...}, 5, null] maps only the first element.
     */
    internal fun <T> JSONArray?.objects(map: (JSONObject) -> T?): List<T> =
        if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it)?.let(map) }

    /**
     * Each element is read as a string, trimmed and dropped when blank, so [" rock ", "", "  "]
     * becomes ["rock"].
     */
    private fun JSONArray?.strings(): List<String> =
        if (this == null) emptyList() else (0 until length()).map { optString(it, "").trim() }.filter { it.isNotBlank() }

    /**
     * A group without an items array gets an empty list instead of failing.
     */
    private fun parseDuplicateGroup(json: JSONObject) = DuplicateGroup(
        key = json.optString("key", ""),
        name = json.optString("name", ""),
        items = json.optJSONArray("items").objects {
            // Arguments are positional and must follow the order scope, path, name, folder, size,
            // mtime. size and mtime default to 0.
            DuplicateItem(it.optString("scope", ""), it.optString("path", ""), it.optString("name", ""),
                it.optString("folder", ""), it.optLong("size", 0L), it.optLong("mtime", 0L))
        }
    )

    // --- catalog ---

    // GET /storage/api/music/tracks ?scope&folder&contributor&q&full=1&include_remote=1|0
    suspend fun fetchTracks(
        scope: String = "",
        fullSearch: Boolean = false,
        includeRemote: Boolean? = null,
        folder: String = "",
        contributor: String = "",
        query: String = ""
    ): MusicTracksResponse = withContext(Dispatchers.IO) {
        // Delegates to FetchTracksCall with all filters and this client. Its fetch runs inside the
        // IO context opened above.
        FetchTracksCall(scope, folder, contributor, query, fullSearch, includeRemote, this@MusicApi).fetch()
    }

    // GET /storage/api/music/tracks/changes ?since -> catalog_revision, upserts, deleted_ids, reset_required, flags
    suspend fun fetchTrackChanges(sinceRevision: Long): MusicTrackChanges {
        // The revision is sent as a decimal string in the since query parameter.
        val json = getJson("/storage/api/music/tracks/changes", "track_changes_failed", mapOf("since" to sinceRevision.toString()))
        // catalogRevision is -1 when the server omits it. deleted_ids pass through strings() and
        // toSet, so blank ids are dropped and duplicate ids collapse into one.
        return MusicTrackChanges(
            catalogRevision = json.optLong("catalog_revision", -1L),
            upserts = json.optJSONArray("upserts").objects(::parseMusicTrack),
            deletedIds = json.optJSONArray("deleted_ids").strings().toSet(),
            resetRequired = json.optBoolean("reset_required", false),
            canEditMetadata = json.optBoolean("can_edit_metadata", false),
            isAdmin = json.optBoolean("is_admin", false),
            canManageMusicServer = json.optBoolean("can_manage_music_server", false),
            networkRemoteEnabled = json.optBoolean("network_remote_enabled", false),
        )
    }

    // POST /storage/api/music/tracks/delete {scope, path} -> deleted_id, catalog_revision
    suspend fun deleteMusicTrack(scope: String?, path: String): MusicTrackDeleteResult {
        // A null scope is sent as an empty string.
        val json = postJson("/storage/api/music/tracks/delete", "track_delete_failed",
            JSONObject().put("scope", scope.orEmpty()).put("path", path))
        // When the server omits deleted_id, the id is rebuilt from the request as scope:path;
        // scope null and path "a/b.mp3" give ":a/b.mp3". A missing catalog_revision gives -1.
        return MusicTrackDeleteResult(json.optString("deleted_id", "${scope.orEmpty()}:$path"), json.optLong("catalog_revision", -1L))
    }

    // GET /storage/api/music/folders -> folders [{id, scope, path}]
    suspend fun fetchMusicFolders(): List<MusicFolder> =
        getJson("/storage/api/music/folders", "folders_failed").optJSONArray("folders")
            .objects { MusicFolder(it.optInt("id", 0), it.optString("scope", ""), it.optString("path", "")) }

    // POST /storage/api/music/duplicates {folder_ids, include_similar, max_files}
    // -> total_files, max_reached, exact_groups/similar_groups [{key, name, items [{scope, path, name, folder, size, mtime}]}]
    suspend fun fetchDuplicates(folderIds: List<Int>, includeSimilar: Boolean, maxFiles: Int): DuplicateResults {
        // JSONArray(folderIds) turns the Int list into a JSON array of numbers. includeSimilar and
        // maxFiles are sent unchanged.
        val json = postJson("/storage/api/music/duplicates", "duplicates_failed", JSONObject()
            .put("folder_ids", JSONArray(folderIds)).put("include_similar", includeSimilar).put("max_files", maxFiles))
        // Both group lists go through parseDuplicateGroup. A missing group array gives an empty
        // list, and totalFiles defaults to 0.
        return DuplicateResults(
            totalFiles = json.optInt("total_files", 0),
            maxReached = json.optBoolean("max_reached", false),
            exactGroups = json.optJSONArray("exact_groups").objects(::parseDuplicateGroup),
            similarGroups = json.optJSONArray("similar_groups").objects(::parseDuplicateGroup),
        )
    }

    // POST /storage/api/music/publish {} -> folders, files_copied, files_skipped, updated, errors
    suspend fun makeMusicPublic(): MusicPublishResult {
        // Posts an empty object, because this endpoint takes no client arguments.
        val json = postJson("/storage/api/music/publish", "music_publish_failed", JSONObject())
        // Positional order is folders, files_copied, files_skipped, updated, errors. Error strings
        // are trimmed and blank ones removed.
        return MusicPublishResult(json.optInt("folders", 0), json.optInt("files_copied", 0), json.optInt("files_skipped", 0),
            json.optInt("updated", 0), json.optJSONArray("errors").strings())
    }

    // GET /storage/api/music/network/bootstrap ?limit&include_offline=1
    suspend fun fetchNetworkBootstrap(limit: Int, includeOffline: Boolean): MusicBootstrapResponse =
        withContext(Dispatchers.IO) { FetchNetworkBootstrapCall(limit, includeOffline, this@MusicApi).fetch() }

    // --- playlists ---

    // GET /storage/api/music/playlists -> favorite_id, playlists, items [{playlist_id, item_id, scope, path, position, track?}]
    suspend fun fetchPlaylists(): PlaylistsResponse {
        // Failures use playlists_failed as the fallback message.
        val json = getJson("/storage/api/music/playlists", "playlists_failed")
        // favoriteId is 0 when the server sends none. Items are a flat list tied to playlists by
        // playlist_id, not nested under each playlist.
        return PlaylistsResponse(
            favoriteId = json.optInt("favorite_id", 0),
            playlists = json.optJSONArray("playlists").objects(::parseMusicPlaylist),
            items = json.optJSONArray("items").objects {
                // The nested track object is optional and becomes null when absent. Positional
                // order is playlist_id, item_id, scope, path, position, track.
                PlaylistItem(it.optInt("playlist_id", 0), it.optString("item_id", ""), it.optString("scope", ""),
                    it.optString("path", ""), it.optInt("position", 0), it.optJSONObject("track")?.let(::parseMusicTrack))
            }
        )
    }

    // GET /storage/api/music/playlists/public ?limit&offset
    // -> playlists [{public_id, name, creator, track_count, updated_at, owned, items [track]}], next_offset (absent = last page)
    suspend fun fetchPublicPlaylists(limit: Int, offset: Int): PublicPlaylistsResponse {
        // limit and offset are sent as decimal strings.
        val json = getJson("/storage/api/music/playlists/public", "public_playlists_failed",
            mapOf("limit" to limit.toString(), "offset" to offset.toString()))
        // nextOffset is null for a missing or negative next_offset: 50 stays 50, and an absent key
        // reads as -1 and then becomes null.
        return PublicPlaylistsResponse(
            playlists = json.optJSONArray("playlists").objects {
                // Each public playlist's items array is parsed as full tracks through
                // parseMusicTrack. owned defaults to false and track_count to 0.
                PublicMusicPlaylist(it.optString("public_id", ""), it.optString("name", ""), it.optString("creator", ""),
                    it.optInt("track_count", 0), it.optString("updated_at", ""), it.optBoolean("owned", false),
                    it.optJSONArray("items").objects(::parseMusicTrack))
            },
            nextOffset = json.optInt("next_offset", -1).takeIf { it >= 0 }
        )
    }

    // POST /storage/api/music/playlists/create {name} -> playlist
    suspend fun createPlaylist(name: String): MusicPlaylist = parseMusicPlaylist(
        postJson("/storage/api/music/playlists/create", "playlist_create_failed", JSONObject().put("name", name.trim()))
            .optJSONObject("playlist") ?: JSONObject()
    )

    // POST /storage/api/music/playlists/rename {playlist_id, name} -> ok
    suspend fun renamePlaylist(playlistId: Int, name: String): Boolean =
        postJson("/storage/api/music/playlists/rename", "playlist_rename_failed",
            JSONObject().put("playlist_id", playlistId).put("name", name.trim())).optBoolean("ok", true)

    // POST /storage/api/music/playlists/delete {playlist_id} -> ok
    suspend fun deletePlaylist(playlistId: Int): Boolean =
        postJson("/storage/api/music/playlists/delete", "playlist_delete_failed",
            JSONObject().put("playlist_id", playlistId)).optBoolean("ok", true)

    // POST /storage/api/music/playlists/public/copy {public_id, name} -> playlist, created, added_count, skipped_count
    suspend fun copyPublicPlaylist(publicId: String, name: String): PublicPlaylistCopyResult {
        // The new name is trimmed before sending; publicId is sent as given.
        val json = postJson("/storage/api/music/playlists/public/copy", "playlist_copy_failed",
            JSONObject().put("public_id", publicId).put("name", name.trim()))
        // A missing playlist object parses as an empty one, giving id 0. created defaults to false
        // and both counts default to 0.
        return PublicPlaylistCopyResult(parseMusicPlaylist(json.optJSONObject("playlist") ?: JSONObject()),
            json.optBoolean("created", false), json.optInt("added_count", 0), json.optInt("skipped_count", 0))
    }

    // POST /storage/api/music/playlists/toggle {playlist_id, scope, path} -> added (the item is now in the playlist)
    suspend fun togglePlaylistItem(playlistId: Int, scope: String, path: String): Boolean =
        postJson("/storage/api/music/playlists/toggle", "playlist_toggle_failed",
            JSONObject().put("playlist_id", playlistId).put("scope", scope).put("path", path)).optBoolean("added", false)

    // POST /storage/api/music/playlists/add-items {playlist_id?, name, items [{scope, path}]}
    // -> playlist, added_count, skipped_count, total_count
    suspend fun addPlaylistItems(playlistId: Int?, name: String, items: List<MusicTrack>): PlaylistBulkAddResult {
        // Only scope and path of each MusicTrack are sent, in list order. The name is trimmed even
        // when an existing playlistId is given.
        val body = JSONObject().put("name", name.trim())
            .put("items", JSONArray().apply { items.forEach { put(JSONObject().put("scope", it.scope).put("path", it.path)) } })
        // playlist_id is left out entirely when null, not sent as null or 0.
        if (playlistId != null) body.put("playlist_id", playlistId)
        val json = postJson("/storage/api/music/playlists/add-items", "playlist_add_failed", body)
        // A missing count defaults to 0; this value also feeds the total fallback below.
        val added = json.optInt("added_count", 0)
        val skipped = json.optInt("skipped_count", 0)
        // total_count falls back to added plus skipped, so added 3 and skipped 2 with no
        // total_count give 5.
        return PlaylistBulkAddResult(parseMusicPlaylist(json.optJSONObject("playlist") ?: JSONObject()), added, skipped,
            json.optInt("total_count", added + skipped))
    }

    // --- storage ---

    // GET /storage/api/list ?scope&path -> scope, path, entries [{name, is_dir, size, mtime}]
    suspend fun listStorage(scope: String, path: String): StorageList =
        withContext(Dispatchers.IO) { ListStorageCall(scope, path, this@MusicApi).fetch() }

    // POST /storage/api/mkdir {scope, path, name} -> ok
    suspend fun createFolder(scope: String, path: String?, name: String): Boolean =
        postJson("/storage/api/mkdir", "create_folder_failed",
            JSONObject().put("scope", scope).put("path", path.orEmpty()).put("name", name.trim())).optBoolean("ok", true)

    // POST /storage/api/music/save-to-cloud {scope, path, dest, playlist_id?} -> path, playlist_id, playlist_added
    suspend fun saveTrackToCloud(scope: String, path: String, dest: String, playlistId: Int?): CloudSaveResult {
        // scope, path and dest are sent unchanged, with no trimming.
        val body = JSONObject().put("scope", scope).put("path", path).put("dest", dest)
        // playlist_id is included only when a playlist was chosen.
        if (playlistId != null) body.put("playlist_id", playlistId)
        val json = postJson("/storage/api/music/save-to-cloud", "cloud_save_failed", body)
        // playlist_id falls back to the requested playlistId, or 0 when none was given. A missing
        // path gives an empty string, and playlistAdded defaults to false.
        return CloudSaveResult(json.optString("path", ""), json.optInt("playlist_id", playlistId ?: 0), json.optBoolean("playlist_added", false))
    }

    // POST /storage/api/delete {scope, path} -> ok
    suspend fun deleteRemote(scope: String, path: String): Boolean =
        postJson("/storage/api/delete", "delete_failed", JSONObject().put("scope", scope).put("path", path)).optBoolean("ok", true)

    // --- chunked upload (see uploadMusicChunked) ---

    // GET /storage/api/music/upload/status ?upload_id&visibility -> offset (bytes the server holds)
    suspend fun uploadMusicChunkStatus(uploadId: String, visibility: String): Long =
        getJson("/storage/api/music/upload/status", "upload_status_failed",
            mapOf("upload_id" to uploadId, "visibility" to visibility)).optLong("offset", 0L)

    // POST /storage/api/music/upload/chunk ?upload_id&filename&offset&total_size&visibility, octet-stream body
    // -> offset, done (the last chunk adds the file to the catalog)
    suspend fun uploadMusicChunkRequest(
        filename: String,
        uploadId: String,
        offset: Long,
        totalSize: Long,
        visibility: String,
        requestBody: RequestBody
    ): JSONObject = withContext(Dispatchers.IO) {
        // All five values travel as query parameters, with offset and totalSize as decimal
        // strings, because the request body carries only the chunk bytes.
        val url = buildUrl("/storage/api/music/upload/chunk", mapOf("upload_id" to uploadId, "filename" to filename,
            "offset" to offset.toString(), "total_size" to totalSize.toString(), "visibility" to visibility))
        // The supplied RequestBody is posted as it is, so its content type and length come from
        // whoever built it.
        val request = Request.Builder().url(url).post(requestBody).header("Accept", "application/json").build()
        // execute blocks, so this runs on Dispatchers.IO, and use closes the response even when an
        // exception is thrown.
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // Non-2xx replies map through apiErrorMessage with upload_failed as the fallback, so a
            // 401 or an HTML page becomes login_required.
            if (!response.isSuccessful) throw ApiException(response.code, apiErrorMessage(response.code, raw, "upload_failed"))
            // Unlike requestJson, a successful reply's ok and error keys are not checked here. The
            // parsed object is returned whole for the caller to read offset and done.
            parseJsonObjectOrThrow(response.code, raw)
        }
    }

    /**
     * Advances the stream by exactly count bytes, or throws IOException("upload_stream_short") if
     * the stream ends first. A count of 0 or less returns at once.
     */
    fun skipStreamFully(stream: InputStream, count: Long) {
        var left = count
        while (left > 0) {
            val skipped = stream.skip(left)
            // skip may return 0 without being at the end, so a single read() tells the cases
            // apart: -1 means end of stream, and any byte counts as one skipped. Example: count 5,
            // skip returns 3 (left 2), then skip returns 0 and read gives a byte (left 1), then
            // skip returns 1 (left 0).
            if (skipped > 0) left -= skipped else if (stream.read() < 0) throw IOException("upload_stream_short") else left--
        }
    }

    // --- internet search and download (search/resolve/preview/download/status live in MusicApi*.kt) ---

    // Item keys: title, artist|uploader, provider, webpage_url, filename_suggestion, video_id, thumbnail_url,
    // duration_s, kind, playlist_id, item_count; null without a webpage_url.
    fun parseMusicInternetItem(json: JSONObject): MusicInternetItem? {
        // The URL is trimmed before the blank check, so "   " counts as missing.
        val url = json.optString("webpage_url", "").trim()
        // Returning null lets objects() drop this item from a result list.
        if (url.isBlank()) return null
        // artist falls back to uploader when artist is absent. kind defaults to "track", and
        // durationS and itemCount default to 0.
        return MusicInternetItem(
            title = json.optString("title", ""),
            artist = json.optString("artist", json.optString("uploader", "")),
            provider = json.optString("provider", ""),
            webpageUrl = url,
            filenameSuggestion = json.optString("filename_suggestion", ""),
            videoId = json.optString("video_id", ""),
            thumbnailUrl = json.optString("thumbnail_url", ""),
            durationS = json.optInt("duration_s", 0),
            kind = json.optString("kind", "track"),
            playlistId = json.optString("playlist_id", ""),
            itemCount = json.optInt("item_count", 0),
        )
    }

    // job_id, scope, path, filename, source, already_queued, already_downloaded, duplicate_state, skipped,
    // review_required, review_id, track?, review?
    fun parseMusicInternetDownloadResult(json: JSONObject, code: Int = 200) = MusicInternetDownloadResult(
        jobId = json.optString("job_id", ""),
        scope = json.optString("scope", "private"),
        path = json.optString("path", ""),
        filename = json.optString("filename", ""),
        source = json.optString("source", "android_search_toggle"),
        alreadyQueued = json.optBoolean("already_queued", false),
        alreadyDownloaded = json.optBoolean("already_downloaded", false),
        duplicateState = MusicInternetDuplicateState.fromWire(json.optString("duplicate_state", "")),
        skipped = json.optBoolean("skipped", false),
        reviewRequired = json.optBoolean("review_required", false),
        reviewId = json.optString("review_id", ""),
        track = json.optJSONObject("track")?.let(::parseMusicTrack),
        review = json.optJSONObject("review")?.let(::parseMusicDuplicateReview),
    )

    /**
     * status defaults to pending when absent. Both timestamps default to 0 and the text fields to
     * empty strings.
     */
    fun parseMusicDuplicateReview(json: JSONObject) = MusicDuplicateReview(
        reviewId = json.optString("review_id", ""),
        status = json.optString("status", "pending"),
        decision = json.optString("decision", ""),
        matchKind = json.optString("match_kind", ""),
        title = json.optString("title", ""),
        artist = json.optString("artist", ""),
        nodeName = json.optString("node_name", ""),
        sourceUrl = json.optString("source_url", ""),
        createdAtMs = json.optLong("created_at_ms", 0L),
        updatedAtMs = json.optLong("updated_at_ms", 0L),
    )

    // GET /storage/api/music/internet/duplicate-reviews ?status -> reviews [review]
    suspend fun fetchInternetDuplicateReviews(status: String): List<MusicDuplicateReview> =
        getJson("/storage/api/music/internet/duplicate-reviews", "duplicate_reviews_failed", mapOf("status" to status))
            .optJSONArray("reviews").objects(::parseMusicDuplicateReview)

    // POST /storage/api/music/internet/duplicate-reviews/decide {review_id, decision: download_local|omit}
    // -> review_id, status, decision, skipped, download? (download result)
    suspend fun decideInternetDuplicateReview(reviewId: String, decision: MusicDuplicateReviewDecision): MusicDuplicateReviewDecisionResult {
        // The decision enum is sent as its wireValue string.
        val json = postJson("/storage/api/music/internet/duplicate-reviews/decide", "duplicate_review_failed",
            JSONObject().put("review_id", reviewId).put("decision", decision.wireValue))
        // review_id and decision fall back to the values that were sent. The optional download
        // object is parsed with the default code 200, and skipped defaults to false.
        return MusicDuplicateReviewDecisionResult(json.optString("review_id", reviewId), json.optString("status", ""),
            json.optString("decision", decision.wireValue), json.optBoolean("skipped", false),
            json.optJSONObject("download")?.let { parseMusicInternetDownloadResult(it) })
    }

    // GET /storage/api/music/downloads/history ?all=1&limit -> items [{id, job_id, user_id, username, title, artist, filename,
    // source_url, source, scope, path, download_mode, status, progress, message, result, error, error_count, skipped_count,
    // created_at_ms, updated_at_ms, completed_at_ms}]
    suspend fun fetchMusicDownloadHistory(allUsers: Boolean, limit: Int): List<MusicDownloadHistoryItem> {
        // limit is always sent, as a decimal string.
        val query = mutableMapOf("limit" to limit.toString())
        // all=1 is added only when allUsers is set; otherwise the key is left out, not sent as 0.
        if (allUsers) query["all"] = "1"
        return getJson("/storage/api/music/downloads/history", "download_history_failed", query).optJSONArray("items").objects {
            // Positional arguments must match the MusicDownloadHistoryItem constructor order.
            // download_mode defaults to "video", progress to 0.0 and every timestamp to 0.
            MusicDownloadHistoryItem(it.optLong("id", 0L), it.optString("job_id", ""), it.optInt("user_id", 0),
                it.optString("username", ""), it.optString("title", ""), it.optString("artist", ""), it.optString("filename", ""),
                it.optString("source_url", ""), it.optString("source", ""), it.optString("scope", ""), it.optString("path", ""),
                it.optString("download_mode", "video"), it.optString("status", ""), it.optDouble("progress", 0.0),
                it.optString("message", ""), it.optString("result", ""), it.optString("error", ""), it.optInt("error_count", 0),
                it.optInt("skipped_count", 0), it.optLong("created_at_ms", 0L), it.optLong("updated_at_ms", 0L),
                it.optLong("completed_at_ms", 0L))
        }
    }

    // POST /storage/api/music/downloads/history/delete {id} -> ok
    suspend fun deleteMusicDownloadHistoryItem(id: Long): Boolean =
        postJson("/storage/api/music/downloads/history/delete", "download_history_delete_failed", JSONObject().put("id", id))
            .optBoolean("ok", true)

    // Candidate keys: provider, query, title, artist, uploader, duration_s, video_id, thumbnail_url, webpage_url, audio_url,
    // filename_suggestion
    private fun parseInternetSearchCandidate(json: JSONObject) = InternetSearchCandidate(
        provider = json.optString("provider", "youtube"),
        query = json.optString("query", ""),
        title = json.optString("title", ""),
        artist = json.optString("artist", ""),
        uploader = json.optString("uploader", ""),
        durationS = json.optInt("duration_s", 0),
        videoId = json.optString("video_id", ""),
        thumbnailUrl = json.optString("thumbnail_url", ""),
        webpageUrl = json.optString("webpage_url", ""),
        audioUrl = json.optString("audio_url", ""),
        filenameSuggestion = json.optString("filename_suggestion", ""),
    )

    // GET /music-ai/internet/search ?q&limit -> candidates [candidate]
    suspend fun searchInternetMusic(query: String, limit: Int): List<InternetSearchCandidate> =
        getJson("/music-ai/internet/search", "internet_search_failed", mapOf("q" to query.trim(), "limit" to limit.toString()))
            .optJSONArray("candidates").objects(::parseInternetSearchCandidate)

    // POST /music-ai/internet/preview {url} -> candidate
    suspend fun previewInternetMusic(url: String): InternetSearchCandidate = parseInternetSearchCandidate(
        postJson("/music-ai/internet/preview", "preview_failed", JSONObject().put("url", url.trim())).optJSONObject("candidate")
            ?: throw ApiException(200, "preview_failed")
    )

    // POST /music-ai/internet/download {url, scope, path, filename, classify_music, source, download_mode, thumbnail_url, video_id}
    // -> ok, job_id, scope, path, filename, source
    suspend fun downloadInternetMusic(
        url: String, scope: String, path: String?, filename: String?, classifyMusic: Boolean, source: String?,
        downloadMode: String, thumbnailUrl: String?, videoId: String?
    ): MusicImportResult {
        // The URL is trimmed, and each nullable argument is sent as an empty string when null, so
        // the body always holds all nine keys.
        val json = postJson("/music-ai/internet/download", "download_failed", JSONObject().put("url", url.trim())
            .put("scope", scope).put("path", path.orEmpty()).put("filename", filename.orEmpty()).put("classify_music", classifyMusic)
            .put("source", source.orEmpty()).put("download_mode", downloadMode).put("thumbnail_url", thumbnailUrl.orEmpty())
            .put("video_id", videoId.orEmpty()))
        // ok defaults to true. scope falls back to the requested scope, and source to the
        // requested source or an empty string when that was null. path and filename fall back to
        // empty strings.
        return MusicImportResult(json.optBoolean("ok", true), json.optString("job_id", ""), json.optString("scope", scope),
            json.optString("path", ""), json.optString("filename", ""), json.optString("source", source.orEmpty()))
    }

    // --- admin ---

    // GET /auth/api/music-users -> users [{id, username, display_name, email, is_admin, is_web_admin, is_current_user,
    // music_access, validated, avatar_url}]
    suspend fun fetchValidatedMusicUsers(): List<MusicValidatedUser> =
        getJson("/auth/api/music-users", "music_users_failed").optJSONArray("users").objects(::parseMusicValidatedUser)

    // DELETE /auth/api/music-users/{id} -> deleted_id
    suspend fun deleteMusicUser(userId: Int): Int =
        requestJson("DELETE", "/auth/api/music-users/$userId", "music_user_delete_failed").optInt("deleted_id", userId)

    // GET /auth/api/signup-requests ?status=pending -> requests [{id, username, email, display_name, request_music_access,
    // message, source, server_url, requested_at}]
    suspend fun fetchPendingSignupRequests(): List<SignupAccessRequest> =
        getJson("/auth/api/signup-requests", "signup_requests_failed", mapOf("status" to "pending")).optJSONArray("requests").objects {
            // Positional order is id, username, email, display_name, request_music_access,
            // message, source, server_url, requested_at.
            SignupAccessRequest(it.optInt("id", 0), it.optString("username", ""), it.optString("email", ""),
                it.optString("display_name", ""), it.optBoolean("request_music_access", false), it.optString("message", ""),
                it.optString("source", ""), it.optString("server_url", ""), it.optString("requested_at", ""))
        }

    // settings {host, port, username, from_address, use_tls, use_ssl, password_set, signup_notify_email}; no password
    private fun parseSmtpSettings(json: JSONObject?): SmtpAdminSettings {
        // A missing settings object parses as an empty one.
        val o = json ?: JSONObject()
        // Defaults are port 587, use_tls true, use_ssl false and password_set false; the text
        // fields default to empty strings.
        return SmtpAdminSettings(o.optString("host", ""), o.optInt("port", 587), o.optString("username", ""),
            o.optString("from_address", ""), o.optBoolean("use_tls", true), o.optBoolean("use_ssl", false),
            o.optBoolean("password_set", false), o.optString("signup_notify_email", ""))
    }

    // GET /configuracion/api/smtp -> settings
    suspend fun fetchSmtpSettings(): SmtpAdminSettings =
        parseSmtpSettings(getJson("/configuracion/api/smtp", "smtp_load_failed").optJSONObject("settings"))

    // POST /configuracion/api/smtp {host, port, username, from_address, use_tls, use_ssl, password (blank keeps it),
    // signup_notify_email} -> settings
    suspend fun saveSmtpSettings(update: SmtpSettingsUpdate): SmtpAdminSettings = parseSmtpSettings(
        postJson("/configuracion/api/smtp", "smtp_save_failed", JSONObject().put("host", update.host.trim()).put("port", update.port)
            .put("username", update.username.trim()).put("from_address", update.fromAddress.trim()).put("use_tls", update.useTls)
            .put("use_ssl", update.useSsl).put("password", update.password).put("signup_notify_email", update.signupNotifyEmail.trim()))
            .optJSONObject("settings")
    )

    // usage {input_tokens, cached_input_tokens, output_tokens, total_tokens}
    fun parseCodexUsage(json: JSONObject) = CodexUsage(json.optLong("input_tokens", 0L), json.optLong("cached_input_tokens", 0L),
        json.optLong("output_tokens", 0L), json.optLong("total_tokens", 0L))

    /**
     * Accepts null so that before and after can be passed straight from optJSONObject.
     */
    private fun parseCodexClassification(json: JSONObject?): CodexClassification {
        val o = json ?: JSONObject()
        // primary_genre defaults to "other". The four list fields pass through strings(), so blank
        // entries are dropped, and energy defaults to an empty string.
        return CodexClassification(o.optString("primary_genre", "other"), o.optJSONArray("secondary_genres").strings(),
            o.optJSONArray("tags").strings(), o.optJSONArray("moods").strings(), o.optJSONArray("contexts").strings(),
            o.optString("energy", ""))
    }

    // run {run_id, reviewed_at, model, duration_seconds, usage, track_count, proposal_count, songs [{artist, title, decision,
    // confidence, before, after {primary_genre, secondary_genres, tags, moods, contexts, energy}, rationale, sources [{url, title, supports}]}]}
    fun parseCodexRun(json: JSONObject) = CodexRunSummary(
        runId = json.optString("run_id", ""),
        reviewedAt = json.optString("reviewed_at", ""),
        model = json.optString("model", ""),
        durationSeconds = json.optDouble("duration_seconds", 0.0),
        usage = json.optJSONObject("usage")?.let(::parseCodexUsage) ?: CodexUsage(),
        trackCount = json.optInt("track_count", 0),
        proposalCount = json.optInt("proposal_count", 0),
        songs = json.optJSONArray("songs").objects {
            // Each song's arguments are positional: artist, title, decision, confidence, before,
            // after, rationale, sources. Each source carries a url, a title and a supports string
            // list.
            CodexSongReview(it.optString("artist", ""), it.optString("title", ""), it.optString("decision", ""),
                it.optDouble("confidence", 0.0), parseCodexClassification(it.optJSONObject("before")),
                parseCodexClassification(it.optJSONObject("after")), it.optString("rationale", ""),
                it.optJSONArray("sources").objects { src ->
                    CodexSource(src.optString("url", ""), src.optString("title", ""), src.optJSONArray("supports").strings())
                })
        },
    )

    // control {enabled, state, message, updated_at, updated_by, state_updated_at, current_run_id}
    fun parseCodexSupervisorControl(json: JSONObject) = CodexSupervisorControl(json.optBoolean("enabled", true),
        json.optString("state", "idle"), json.optString("message", ""), json.optString("updated_at", ""),
        json.optString("updated_by", ""), json.optString("state_updated_at", ""), json.optString("current_run_id", ""))

    // GET /music-ai/admin/codex/dashboard -> runtime_ready, run_count, track_count, proposal_count, total_tokens,
    // campaign {available, catalog_tracks, reviewed_tracks, applied_tracks, proposed_tracks, insufficient_tracks,
    // pending_tracks, reviewed_percent, message}, control, daily_usage [{date, total_tokens}], runs [run]
    suspend fun fetchCodexDashboard(): CodexDashboard {
        // Failures use codex_dashboard_failed as the fallback message.
        val json = getJson("/music-ai/admin/codex/dashboard", "codex_dashboard_failed")
        // A missing campaign object is replaced by an empty one, so every progress field takes its
        // default instead of throwing.
        val c = json.optJSONObject("campaign") ?: JSONObject()
        // reviewed_percent is read as a Double and narrowed to Float. A missing control object
        // gives enabled true and state idle through parseCodexSupervisorControl, and a missing
        // usage falls back to CodexUsage().
        return CodexDashboard(
            runtimeReady = json.optBoolean("runtime_ready", false),
            runCount = json.optInt("run_count", 0),
            trackCount = json.optInt("track_count", 0),
            proposalCount = json.optInt("proposal_count", 0),
            totalTokens = json.optLong("total_tokens", 0L),
            campaign = CodexCampaignProgress(c.optBoolean("available", false), c.optInt("catalog_tracks", 0),
                c.optInt("reviewed_tracks", 0), c.optInt("applied_tracks", 0), c.optInt("proposed_tracks", 0),
                c.optInt("insufficient_tracks", 0), c.optInt("pending_tracks", 0),
                c.optDouble("reviewed_percent", 0.0).toFloat(), c.optString("message", "")),
            control = parseCodexSupervisorControl(json.optJSONObject("control") ?: JSONObject()),
            dailyUsage = json.optJSONArray("daily_usage").objects { CodexDailyUsage(it.optString("date", ""), it.optLong("total_tokens", 0L)) },
            runs = json.optJSONArray("runs").objects(::parseCodexRun),
        )
    }

    // --- AI ---

    // track ref {scope, path, artist, title, genre, energy, score, plays, last_event_type, last_event_at, cover}
    private fun parseMusicAiTrackRef(json: JSONObject) = MusicAiTrackRef(
        scope = json.optString("scope", "private"),
        path = json.optString("path", ""),
        artist = json.optString("artist", ""),
        title = json.optString("title", ""),
        genre = json.optString("genre", "other"),
        energy = json.optString("energy", "media"),
        score = json.optDouble("score", 0.0),
        plays = json.optInt("plays", 0),
        lastEventType = json.optString("last_event_type", ""),
        lastEventAt = json.optString("last_event_at", ""),
        cover = json.optString("cover", "").ifBlank { null },
    )

    // GET /music-ai/home ?scope&region&size&discovery_limit -> top_tracks, recent_tracks, radio_tracks [track ref],
    // discovery [{artist, title, album, region, provider, rank, source_url, match_score, query}]
    suspend fun fetchMusicAiHome(scope: String, region: String, size: Int, discoveryLimit: Int): MusicAiHome {
        // size and discoveryLimit are sent as decimal strings; scope and region are sent
        // unchanged.
        val json = getJson("/music-ai/home", "music_ai_home_failed", mapOf("scope" to scope, "region" to region,
            "size" to size.toString(), "discovery_limit" to discoveryLimit.toString()))
        // Positional order is top, recent and radio track refs, then discovery items. Any missing
        // array gives an empty list.
        return MusicAiHome(
            json.optJSONArray("top_tracks").objects(::parseMusicAiTrackRef),
            json.optJSONArray("recent_tracks").objects(::parseMusicAiTrackRef),
            json.optJSONArray("radio_tracks").objects(::parseMusicAiTrackRef),
            json.optJSONArray("discovery").objects {
                // region defaults to "us", rank to 0 and match_score to 0.0.
                MusicAiDiscoveryItem(it.optString("artist", ""), it.optString("title", ""), it.optString("album", ""),
                    it.optString("region", "us"), it.optString("provider", ""), it.optInt("rank", 0), it.optString("source_url", ""),
                    it.optDouble("match_score", 0.0), it.optString("query", ""))
            },
        )
    }

    // POST /music-ai/playlist {prompt, history [{role, content}], scope, size} -> tracks [track ref], inferred {energy, moods,
    // contexts, genres, excluded_genres, vocal_type, target_minutes}, estimated_minutes, total_candidates, selection_mode,
    // assistant_reply, interpretation_provider, interpretation_model, playlist_url, status
    suspend fun generateMusicAiPlaylist(prompt: String, history: List<MusicAiChatMessage>, scope: String, size: Int): MusicAiGeneratedPlaylist {
        // The prompt is trimmed, and history is sent in list order as role and content pairs.
        val json = postJson("/music-ai/playlist", "music_ai_playlist_failed", JSONObject().put("prompt", prompt.trim())
            .put("history", JSONArray().apply { history.forEach { put(JSONObject().put("role", it.role).put("content", it.content)) } })
            .put("scope", scope).put("size", size))
        // A missing inferred object gives empty strings, empty lists and a target of 0 minutes.
        val inf = json.optJSONObject("inferred") ?: JSONObject()
        // playlist_url becomes null when blank, the same rule that cover follows in
        // parseMusicAiTrackRef.
        return MusicAiGeneratedPlaylist(
            tracks = json.optJSONArray("tracks").objects(::parseMusicAiTrackRef),
            inferred = MusicAiPromptInferred(inf.optString("energy", ""), inf.optJSONArray("moods").strings(),
                inf.optJSONArray("contexts").strings(), inf.optJSONArray("genres").strings(),
                inf.optJSONArray("excluded_genres").strings(), inf.optString("vocal_type", ""), inf.optInt("target_minutes", 0)),
            estimatedMinutes = json.optDouble("estimated_minutes", 0.0),
            totalCandidates = json.optInt("total_candidates", 0),
            selectionMode = json.optString("selection_mode", ""),
            assistantReply = json.optString("assistant_reply", ""),
            interpretationProvider = json.optString("interpretation_provider", ""),
            interpretationModel = json.optString("interpretation_model", ""),
            playlistUrl = json.optString("playlist_url", "").ifBlank { null },
            status = json.optString("status", ""),
        )
    }

    // POST /music-ai/feedback {scope, path, event_type, event_value, source} -> ok
    suspend fun sendMusicAiFeedback(scope: String, path: String?, eventType: String, eventValue: Double, source: String?): Boolean =
        postJson("/music-ai/feedback", "music_ai_feedback_failed", JSONObject().put("scope", scope).put("path", path.orEmpty())
            .put("event_type", eventType).put("event_value", eventValue).put("source", source.orEmpty())).optBoolean("ok", true)

    // POST /music-ai/auto-download {scope, region, limit} -> queued (number of downloads started)
    suspend fun autoDownloadForYou(scope: String, region: String?, limit: Int): Int =
        postJson("/music-ai/auto-download", "music_ai_autodownload_failed",
            JSONObject().put("scope", scope).put("region", region.orEmpty()).put("limit", limit)).optInt("queued", 0)

    // --- jam and presence ---

    private fun parseJamQueueItem(json: JSONObject) = MusicJamQueueItem(
        id = json.optString("id", ""),
        scope = json.optString("scope", ""),
        path = json.optString("path", ""),
        addedByUserId = json.optInt("added_by_user_id", 0),
        addedByUsername = json.optString("added_by_username", ""),
        position = json.optInt("position", 0),
        title = json.optString("title", ""),
        artist = json.optString("artist", ""),
        name = json.optString("name", ""),
        addedAtMs = json.optLong("added_at_ms", 0L),
        playedByUserId = json.optInt("played_by_user_id", 0),
        playedAtMs = json.optLong("played_at_ms", 0L),
        track = json.optJSONObject("track")?.let(::parseMusicTrack),
    )

    // session {id, code, name, owner_user_id, owner_username, members [{user_id, username, display_name, is_owner, is_online?,
    // joined_at_ms, last_seen_at_ms}], queue/history [{id, scope, path, added_by_user_id, added_by_username, position, title,
    // artist, name, added_at_ms, played_by_user_id, played_at_ms, track?}], playback {queue_item_id, track_id, scope, path,
    // is_playing, position_ms, updated_at_ms, revision, updated_by_user_id}, revision, server_time_ms, stale_revision}
    fun parseMusicJamSession(json: JSONObject): MusicJamSession {
        // server_time_ms is read first because each member's online state is resolved against it.
        // It is 0 when absent.
        val serverTime = json.optLong("server_time_ms", 0L)
        // A missing playback object falls back to an empty one, giving revision -1, is_playing
        // false and position 0.
        val p = json.optJSONObject("playback") ?: JSONObject()
        return MusicJamSession(
            id = json.optString("id", ""),
            code = json.optString("code", ""),
            name = json.optString("name", ""),
            ownerUserId = json.optInt("owner_user_id", 0),
            ownerUsername = json.optString("owner_username", ""),
            members = json.optJSONArray("members").objects {
                // last_seen_at_ms is kept in a local because it feeds both the online check and
                // the member's stored lastSeen.
                val lastSeen = it.optLong("last_seen_at_ms", 0L)
                // has() is checked so that an absent is_online reaches resolveJamMemberOnline as
                // null, not as false.
                MusicJamMember(it.optInt("user_id", 0), it.optString("username", ""), it.optString("display_name", ""),
                    it.optBoolean("is_owner", false),
                    resolveJamMemberOnline(if (it.has("is_online")) it.optBoolean("is_online") else null, lastSeen, serverTime),
                    it.optLong("joined_at_ms", 0L), lastSeen)
            },
            queue = json.optJSONArray("queue").objects(::parseJamQueueItem).sortedWith(MusicJamQueuePositionComparator()),
            history = json.optJSONArray("history").objects(::parseJamQueueItem).sortedWith(MusicJamHistoryRecentFirstComparator()),
            playback = MusicJamPlayback(p.optString("queue_item_id", ""), p.optString("track_id", ""), p.optString("scope", ""),
                p.optString("path", ""), p.optBoolean("is_playing", false), p.optLong("position_ms", 0L),
                p.optLong("updated_at_ms", 0L), p.optLong("revision", -1L), p.optInt("updated_by_user_id", 0)),
            revision = json.optLong("revision", -1L),
            serverTimeMs = serverTime,
            staleRevision = json.optBoolean("stale_revision", false),
        )
    }

    // A 409 stale_revision that carries the current session returns it marked staleRevision.
    private suspend fun jamSession(path: String, body: JSONObject): MusicJamSession = withContext(Dispatchers.IO) {
        // Posts the body as JSON with no query parameters.
        val request = Request.Builder().url(buildUrl(path)).post(body.toString().toRequestBody(JSON_MEDIA))
            .header("Accept", "application/json").build()
        // execute blocks, so this runs on Dispatchers.IO, and use closes the response on every
        // path.
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // The body is parsed before the status check because a 409 reply may still carry a
            // usable session. A parse failure gives null instead of throwing.
            val json = runCatching { JSONObject(raw) }.getOrNull()
            val session = json?.optJSONObject("session")
            // This is checked before isSuccessful because 409 is not 2xx. The error string is not
            // inspected, so any 409 with a session counts, while a 409 without one falls through
            // to the throw below.
            if (response.code == 409 && session != null) return@withContext parseMusicJamSession(session).copy(staleRevision = true)
            // Other non-2xx replies throw with apiErrorMessage and the jam_failed fallback.
            if (!response.isSuccessful) throw ApiException(response.code, apiErrorMessage(response.code, raw, "jam_failed"))
            // A 2xx reply without a session throws with the body's error or jam_failed. An
            // unparsable 2xx body throws invalid_response.
            if (json == null || session == null) throw ApiException(response.code, json?.optString("error", "jam_failed") ?: "invalid_response")
            parseMusicJamSession(session)
        }
    }

    // GET /storage/api/music/jam -> session (null when the user is in none)
    suspend fun fetchJamSession(): MusicJamSession? =
        getJson("/storage/api/music/jam", "jam_failed").optJSONObject("session")?.let(::parseMusicJamSession)

    // POST /storage/api/music/jam/create {name} -> session
    suspend fun createJamSession(name: String): MusicJamSession = jamSession("/storage/api/music/jam/create", JSONObject().put("name", name.trim()))

    // POST /storage/api/music/jam/join {code} -> session
    suspend fun joinJamSession(code: String): MusicJamSession = jamSession("/storage/api/music/jam/join", JSONObject().put("code", code.trim()))

    // POST /storage/api/music/jam/leave {} -> ok
    suspend fun leaveJamSession(): Boolean = postJson("/storage/api/music/jam/leave", "jam_failed", JSONObject()).optBoolean("ok", true)

    // POST /storage/api/music/jam/queue {action, items [{scope, path}], item_id, position?} -> session
    suspend fun updateJamQueue(action: String, items: List<MusicTrack>, itemId: String, position: Int?): MusicJamSession {
        // action and item_id are always sent, even when empty. Items carry only scope and path.
        val body = JSONObject().put("action", action).put("item_id", itemId)
            .put("items", JSONArray().apply { items.forEach { put(JSONObject().put("scope", it.scope).put("path", it.path)) } })
        // position is omitted when null.
        if (position != null) body.put("position", position)
        // Stale or conflicting replies come back through jamSession's 409 handling, not as an
        // exception.
        return jamSession("/storage/api/music/jam/queue", body)
    }

    // POST /storage/api/music/jam/playback {action, queue_item_id, history_item_id, position_ms, base_revision} -> session;
    // 409 {error: stale_revision, session} when base_revision is not the current one
    suspend fun updateJamPlayback(command: MusicJamPlaybackCommand): MusicJamSession = jamSession("/storage/api/music/jam/playback",
        JSONObject().put("action", command.action).put("queue_item_id", command.queueItemId)
            .put("history_item_id", command.historyItemId).put("position_ms", command.positionMs).put("base_revision", command.baseRevision))

    // users [{user_id, username, display_name, is_admin, is_current_user, last_seen_at_ms, current_track_title, is_playing}],
    // server_time_ms, online_window_seconds
    private fun parsePresence(json: JSONObject) = MusicPresenceSnapshot(
        json.optJSONArray("users").objects {
            // Positional order is user_id, username, display_name, is_admin, is_current_user,
            // last_seen_at_ms, current_track_title, is_playing.
            MusicPresenceUser(it.optInt("user_id", 0), it.optString("username", ""), it.optString("display_name", ""),
                it.optBoolean("is_admin", false), it.optBoolean("is_current_user", false), it.optLong("last_seen_at_ms", 0L),
                it.optString("current_track_title", ""), it.optBoolean("is_playing", false))
        },
        json.optLong("server_time_ms", 0L),
        json.optInt("online_window_seconds", 0),
    )

    // GET /storage/api/music/presence -> presence
    suspend fun fetchMusicPresence(): MusicPresenceSnapshot = parsePresence(getJson("/storage/api/music/presence", "presence_failed"))

    // POST /storage/api/music/presence {online} (heartbeat) -> presence
    suspend fun updateMusicPresence(online: Boolean): MusicPresenceSnapshot =
        parsePresence(postJson("/storage/api/music/presence", "presence_failed", JSONObject().put("online", online)))

    companion object {
        // UTF-8 JSON content type that requestJson and jamSession attach to every request body
        // they send.
        val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    }
}

// Network failures and server-side 5xx/408/429 are worth retrying; other API errors are not.
fun Throwable.isRetryableMusicUploadError(): Boolean =
    this is IOException || (this is ApiException && (code >= 500 || code == 408 || code == 429))

fun absoluteMusicApiUrl(baseUrl: String, url: String): String {
    // Trimmed first, so a URL with surrounding spaces is still recognized as absolute or blank.
    val clean = url.trim()
    return if (clean.isEmpty() || clean.startsWith("http")) clean else baseUrl.trim().trimEnd('/') + "/" + clean.trimStart('/')
}
