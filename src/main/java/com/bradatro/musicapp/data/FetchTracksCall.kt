/*
 * Fetches the music track catalog for the given scope, folder, contributor and search text,
 * together with contributor and node summaries and the caller's permission flags. fetch only sends
 * filters that are set, then runs the GET synchronously on api.client. It uses the same error
 * mapping as the bootstrap call: HTTP failure, non-JSON body and JSON "error" each raise
 * ApiException. Tracks are parsed by api.parseMusicTrack, while contributors and nodes are mapped
 * inline with defaults for missing fields.
 */
package com.bradatro.musicapp.data

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class FetchTracksCall(
    private val scope: String,
    private val folder: String,
    private val contributor: String,
    private val query: String,
    private val fullSearch: Boolean,
    private val includeRemote: Boolean?,
    private val api: MusicApi,
) {
    fun fetch(): MusicTracksResponse {
        val params = mutableMapOf<String, String>()
        // Blank filter strings are left out of the query entirely rather than sent empty.
        if (scope.isNotBlank()) params["scope"] = scope
        if (folder.isNotBlank()) params["folder"] = folder
        if (contributor.isNotBlank()) params["contributor"] = contributor
        if (query.isNotBlank()) params["q"] = query
        if (fullSearch) params["full"] = "1"
        // A null includeRemote sends no parameter, letting the server decide; false sends "0"
        // explicitly.
        includeRemote?.let { params["include_remote"] = if (it) "1" else "0" }
        val request = Request.Builder()
            .url(api.buildUrl("/storage/api/music/tracks", params))
            .get()
            .header("Accept", "application/json")
            .build()

        api.client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val message = body.ifBlank { "request_failed" }
                throw ApiException(response.code, message)
            }
            // When the body is not JSON, it is checked for an HTML page, which is reported as
            // "login_required"; anything else becomes "invalid_response".
            val json = try {
                JSONObject(body)
            } catch (_: Exception) {
                // An HTML page instead of JSON is reported as a login prompt
                val message = when {
                    body.contains("<html", ignoreCase = true) -> "login_required"
                    else -> "invalid_response"
                }
                throw ApiException(response.code, message)
            }
            if (json.has("error")) {
                val message = json.optString("error", "request_failed")
                throw ApiException(response.code, message)
            }
            val tracksJson = json.optJSONArray("tracks") ?: JSONArray()
            val tracks = ArrayList<MusicTrack>(tracksJson.length())
            for (i in 0 until tracksJson.length()) {
                // getJSONObject throws JSONException for a non-object entry. So, unlike
                // contributors and nodes, one malformed track stops the whole fetch with that
                // exception rather than an ApiException.
                tracks.add(api.parseMusicTrack(tracksJson.getJSONObject(i)))
            }
            val contributorsJson = json.optJSONArray("contributors") ?: JSONArray()
            val contributors = ArrayList<MusicContributor>(contributorsJson.length())
            for (i in 0 until contributorsJson.length()) {
                // Non-object contributor entries are skipped, and missing counts and ids default
                // to 0.
                val entry = contributorsJson.optJSONObject(i) ?: continue
                contributors.add(
                    MusicContributor(
                        key = entry.optString("key", ""),
                        label = entry.optString("label", ""),
                        kind = entry.optString("kind", ""),
                        serverId = entry.optInt("server_id", 0),
                        ownerUserId = entry.optInt("owner_user_id", 0),
                        ownerUsername = entry.optString("owner_username", ""),
                        trackCount = entry.optInt("track_count", 0),
                        online = entry.optBoolean("is_online", false),
                        emitting = entry.optBoolean("is_emitting", false),
                    ),
                )
            }
            val nodesJson = json.optJSONArray("nodes") ?: JSONArray()
            val nodes = ArrayList<MusicNodeStatus>(nodesJson.length())
            for (i in 0 until nodesJson.length()) {
                val entry = nodesJson.optJSONObject(i) ?: continue
                nodes.add(
                    MusicNodeStatus(
                        id = entry.optInt("id", 0),
                        name = entry.optString("name", ""),
                        online = entry.optBoolean("is_online", false),
                        emitting = entry.optBoolean("is_emitting", false),
                        trackCount = entry.optInt("track_count", 0),
                        contributorCount = entry.optInt("contributor_count", 0),
                    ),
                )
            }
            // catalogRevision is -1 when the server omits it and contributorFilter defaults to
            // "all". The permission flags fall back in a chain. isAdmin uses can_edit_metadata
            // when is_admin is absent. canManageMusicServer reads the raw is_admin field, not the
            // derived value. A reply with only can_edit_metadata true therefore gives isAdmin true
            // but canManageMusicServer false.
            return MusicTracksResponse(
                tracks = tracks,
                maxReached = json.optBoolean("max_reached", false),
                contributors = contributors,
                nodes = nodes,
                contributorFilter = json.optString("contributor_filter", "all"),
                catalogRevision = json.optLong("catalog_revision", -1L),
                canEditMetadata = json.optBoolean("can_edit_metadata", false),
                isAdmin = json.optBoolean("is_admin", json.optBoolean("can_edit_metadata", false)),
                canManageMusicServer = json.optBoolean("can_manage_music_server", json.optBoolean("is_admin", false)),
                networkRemoteEnabled = json.optBoolean("network_remote_enabled", false),
            )
        }
    }
}
