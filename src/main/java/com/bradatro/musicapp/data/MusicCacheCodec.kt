/*
 * Converts a cached track list and its catalog and permission metadata to and from a JSON string.
 * Encoding writes camelCase keys only. Decoding reads the camelCase key first and, for many track
 * fields, falls back to a snake_case key. Decoding returns null for unparsable text, a missing or
 * non-positive timestamp, or a missing tracks array, and fills other absent fields with defaults.
 * Each track passes through toCachedMusicTrack or toCacheJson, and optStringList reads the
 * string-list fields.
 */
package com.bradatro.musicapp.data

import org.json.JSONArray
import org.json.JSONObject

fun decodeMusicTracksCache(raw: String): MusicTracksCache? {
    val root = runCatching { JSONObject(raw) }.getOrNull() ?: return null
    val ts = root.optLong("timestamp", 0L)
    // An absent timestamp defaults to 0, so a missing, zero or negative timestamp rejects the
    // whole cache.
    if (ts <= 0L) return null
    val arr = root.optJSONArray("tracks") ?: return null
    val tracks = ArrayList<MusicTrack>(arr.length())
    for (i in 0 until arr.length()) {
        // Entries that are not JSON objects give null and are skipped by continue, so the list can
        // be shorter than the array.
        tracks.add(arr.optJSONObject(i)?.toCachedMusicTrack() ?: continue)
    }
    // Stored permissions count only when the flag is set and both permission fields are present.
    val permissionsHydrated = root.optBoolean("permissionsHydrated", false) &&
        root.has("isAdmin") && root.has("canEditMetadata")
    // An absent revision decodes as -1.
    val catalogRevision = root.optLong("catalogRevision", -1L)
    // The owner name is trimmed on both decode and encode, so surrounding whitespace never
    // survives a round trip.
    val ownerUsername = root.optString("ownerUsername", "").trim()
    // isAdmin and canEditMetadata are read even when permissionsHydrated ends up false, and they
    // default to false when absent.
    val isAdmin = root.optBoolean("isAdmin", false)
    val canEditMetadata = root.optBoolean("canEditMetadata", false)
    return MusicTracksCache(
        timestamp = ts,
        tracks = tracks,
        catalogRevision = catalogRevision,
        ownerUsername = ownerUsername,
        permissionsHydrated = permissionsHydrated,
        isAdmin = isAdmin,
        canEditMetadata = canEditMetadata
    )
}

/**
 * Always writes isAdmin and canEditMetadata, so a cache that this function writes passes the
 * key-presence check in decodeMusicTracksCache. Track order is kept.
 */
fun encodeMusicTracksCache(cache: MusicTracksCache): String {
    val arr = JSONArray()
    cache.tracks.forEach { arr.put(it.toCacheJson()) }
    return JSONObject()
        .put("timestamp", cache.timestamp)
        .put("catalogRevision", cache.catalogRevision)
        .put("ownerUsername", cache.ownerUsername.trim())
        .put("permissionsHydrated", cache.permissionsHydrated)
        .put("isAdmin", cache.isAdmin)
        .put("canEditMetadata", cache.canEditMetadata)
        .put("tracks", arr)
        .toString()
}

/**
 * A snake_case fallback is used only when the camelCase key is absent or null, so a present but
 * empty camelCase string wins. aiTags falls back to ai_tags whenever the camelCase list is empty
 * after filtering, not only when that key is missing.
 */
internal fun JSONObject.toCachedMusicTrack(): MusicTrack {
    val legacyScope = optString("scope", "private")
    val legacyKind = optString("contributorKind", optString("contributor_kind", ""))
    // Kind and server id are read up front because they feed both their own fields and the
    // personal-flag inference below.
    val legacyServerId = optInt("contributorServerId", optInt("contributor_server_id", 0))
    return MusicTrack(
        scope = optString("scope", "private"),
        path = optString("path", ""),
        name = optString("name", ""),
        title = optString("title", ""),
        artist = optString("artist", ""),
        album = optString("album", ""),
        favorite = optInt("favorite", 0) == 1 || optBoolean("favorite", false),
        folder = optString("folder", ""),
        size = optLong("size", 0L),
        mtime = optLong("mtime", 0L),
        durationMs = optLong("durationMs", optLong("duration_ms", 0L)),
        url = optString("url", ""),
        audioUrl = optString("audioUrl", optString("audio_url", "")),
        thumbnailUrl = optString("thumbnailUrl", optString("thumbnail_url", "")),
        contributorKey = optString("contributorKey", optString("contributor_key", "")),
        contributorLabel = optString("contributorLabel", optString("contributor_label", "")),
        contributorKind = legacyKind,
        contributorServerId = legacyServerId,
        contributorOwnerUserId = optInt("contributorOwnerUserId", optInt("contributor_owner_user_id", 0)),
        contributorOwnerUsername = optString("contributorOwnerUsername", optString("contributor_owner_username", "")),
        // Entries without an explicit personal flag fall back to inference from scope and contributor.
        isPersonal = when {
            // Accepts integer 1 or boolean true. The encoder writes a boolean here, so on a round
            // trip optInt falls back to 0 and the optBoolean branch decides.
            has("isPersonal") -> optInt("isPersonal", 0) == 1 || optBoolean("isPersonal", false)
            has("is_personal") -> optInt("is_personal", 0) == 1 || optBoolean("is_personal", false)
            else -> inferLegacyPersonalTrack(legacyScope, legacyKind, legacyServerId)
        },
        contributorOnline = optBoolean("contributorOnline", optBoolean("contributor_is_online", false)),
        contributorEmitting = optBoolean("contributorEmitting", optBoolean("contributor_is_emitting", false)),
        aiReady = optBoolean("aiReady", optBoolean("ai_ready", false)),
        genres = optStringList("genres"),
        aiTags = optStringList("aiTags").ifEmpty { optStringList("ai_tags") },
        moods = optStringList("moods"),
        contexts = optStringList("contexts"),
        energy = optString("energy", ""),
        sourceWebpageUrl = optString("sourceWebpageUrl", optString("webpage_url", "")),
        sourceVideoId = optString("sourceVideoId", optString("video_id", "")),
        canEditMetadata = optBoolean("canEditMetadata", optBoolean("can_edit_metadata", false))
    )
}

/**
 * Writes favorite as 1 or 0 but the other flags as booleans, and the decoder accepts both forms
 * for favorite and isPersonal. List fields become JSON arrays that optStringList reads back.
 */
private fun MusicTrack.toCacheJson(): JSONObject {
    return JSONObject()
        .put("scope", scope)
        .put("path", path)
        .put("name", name)
        .put("title", title)
        .put("artist", artist)
        .put("album", album)
        .put("favorite", if (favorite) 1 else 0)
        .put("folder", folder)
        .put("size", size)
        .put("mtime", mtime)
        .put("durationMs", durationMs)
        .put("url", url)
        .put("audioUrl", audioUrl)
        .put("thumbnailUrl", thumbnailUrl)
        .put("contributorKey", contributorKey)
        .put("contributorLabel", contributorLabel)
        .put("contributorKind", contributorKind)
        .put("contributorServerId", contributorServerId)
        .put("contributorOwnerUserId", contributorOwnerUserId)
        .put("contributorOwnerUsername", contributorOwnerUsername)
        .put("isPersonal", isPersonal)
        .put("contributorOnline", contributorOnline)
        .put("contributorEmitting", contributorEmitting)
        .put("aiReady", aiReady)
        .put("genres", JSONArray(genres))
        .put("aiTags", JSONArray(aiTags))
        .put("moods", JSONArray(moods))
        .put("contexts", JSONArray(contexts))
        .put("energy", energy)
        .put("sourceWebpageUrl", sourceWebpageUrl)
        .put("sourceVideoId", sourceVideoId)
        .put("canEditMetadata", canEditMetadata)
}

/**
 * Returns an empty list for a missing or non-array key. Elements are trimmed and blank ones
 * dropped, so [" rock ", ""] reads as ["rock"].
 */
private fun JSONObject.optStringList(key: String): List<String> {
    val arr = optJSONArray(key) ?: return emptyList()
    return buildList {
        for (i in 0 until arr.length()) {
            val v = arr.optString(i, "").trim()
            if (v.isNotBlank()) add(v)
        }
    }
}
