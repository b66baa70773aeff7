/*
 * Sorts internet download results into a disposition, and builds a source identity string for
 * internet items and library tracks, either "youtube:" plus an 11-character video id or "url:"
 * plus a canonical http(s) URL. classifyInternetLibraryMatch compares that identity against
 * library tracks and uses internetTrackLocation to split the matches into one same-node track and
 * any remote tracks. Tracks that only share a normalized title and artist, or a normalized file
 * name, are kept apart as possible duplicates. Mix names are built or normalized under a shared
 * length cap. Private helpers parse YouTube URLs, canonicalize other URLs, decode query strings
 * and fold display text for comparison.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetDownloadResult
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicTrack
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.Normalizer

/**
 * The order of checks sets precedence: remote review beats same node, which beats having a job. A
 * result that matches none of these and is not skipped is INVALID.
 */
internal fun internetDownloadDisposition(result: MusicInternetDownloadResult): InternetDownloadDisposition {
    return when {
        result.requiresRemoteReview() -> InternetDownloadDisposition.REMOTE_REVIEW
        result.isSameNodeWithoutJob() -> InternetDownloadDisposition.SAME_NODE
        result.hasJob -> InternetDownloadDisposition.JOB
        result.skipped -> InternetDownloadDisposition.SKIPPED
        else -> InternetDownloadDisposition.INVALID
    }
}

internal fun internetSourceIdentity(item: MusicInternetItem): String {
    return internetSourceIdentity(videoId = item.videoId, webpageUrl = item.webpageUrl)
}

internal fun internetSourceIdentity(track: MusicTrack): String {
    return internetSourceIdentity(videoId = track.sourceVideoId, webpageUrl = track.sourceWebpageUrl)
}

internal fun internetSourceIdentity(videoId: String, webpageUrl: String): String {
    val normalizedUrl = webpageUrl.trim()
    val urlVideoId = youtubeVideoId(normalizedUrl)
    val trustedSeparateVideoId = videoId
        .trim()
        .takeIf { candidate -> VideoIdRegex.matches(candidate) }
        .orEmpty()
    // When a URL is present, the video id taken from it is authoritative; the
    // separate video id is only used when there is no URL at all.
    val youtubeId = if (normalizedUrl.isNotBlank()) urlVideoId else trustedSeparateVideoId
    return when {
        youtubeId.isNotBlank() -> "youtube:$youtubeId"
        canonicalInternetUrl(normalizedUrl).isNotBlank() -> "url:${canonicalInternetUrl(normalizedUrl)}"
        else -> ""
    }
}

internal fun classifyInternetLibraryMatch(
    item: MusicInternetItem,
    tracks: List<MusicTrack>,
): InternetLibraryMatch {
    val sourceIdentity = internetSourceIdentity(item)
    // A blank identity matches nothing, so an item with no usable id or URL never claims a track
    // by source.
    val sourceMatches = if (sourceIdentity.isBlank()) emptyList() else {
        tracks.filter { track -> internetSourceIdentity(track) == sourceIdentity }
    }
    // Only the first same-node match is kept, while every remote match is kept. Matches of UNKNOWN
    // location land in neither.
    val sameNode = sourceMatches.firstOrNull { track -> internetTrackLocation(track) == InternetTrackLocation.SAME_NODE }
    val remote = sourceMatches.filter { track -> internetTrackLocation(track) == InternetTrackLocation.REMOTE_NODE }

    // Title/artist and file name matches are only reported as possible duplicates,
    // kept apart from the tracks that match the source identity.
    val titleIdentity = titleArtistIdentity(title = item.title, artist = item.artist)
    val fileIdentity = normalizedDisplayIdentity(
        item.filenameSuggestion.substringBeforeLast('.', item.filenameSuggestion),
    )
    // File names lose everything from their last '.', and a name with no '.' is compared whole.
    // Tracks already matched by source are excluded.
    val possible = tracks.filter { track ->
        track !in sourceMatches && (
            (titleIdentity.isNotBlank() && titleArtistIdentity(track.displayTitle, track.artist) == titleIdentity) ||
                (fileIdentity.isNotBlank() && normalizedDisplayIdentity(track.name.substringBeforeLast('.', track.name)) == fileIdentity)
            )
    }

    return InternetLibraryMatch(
        identity = sourceIdentity,
        sameNodeTrack = sameNode,
        remoteTracks = remote,
        possibleTracks = possible,
    )
}

/**
 * Remote signals are checked first, so a track marked "local" but with a nonzero
 * contributorServerId or a "remote:" scope is REMOTE_NODE. SAME_NODE otherwise needs kind "local",
 * or a blank kind on a personal track with server id 0.
 */
internal fun internetTrackLocation(track: MusicTrack): InternetTrackLocation {
    val kind = track.contributorKind.trim().lowercase()
    val namespace = track.scope.trim().lowercase()
    return when {
        kind == "remote" || namespace.startsWith("remote:") || track.contributorServerId != 0 ->
            InternetTrackLocation.REMOTE_NODE
        kind == "local" || (kind.isBlank() && track.contributorServerId == 0 && track.isPersonal && !namespace.startsWith("remote:")) ->
            InternetTrackLocation.SAME_NODE
        else -> InternetTrackLocation.UNKNOWN
    }
}

/**
 * Uses the first non-playlist item's title, else its file name without extension. With no such
 * item or blank text, it falls back to "Playlist", giving "Playlist - MIX".
 */
internal fun defaultInternetMixName(items: List<MusicInternetItem>): String {
    val firstUseful = items.firstOrNull { item -> !item.isPlaylist }
    val source = firstUseful?.title
        ?.takeIf(String::isNotBlank)
        ?: firstUseful?.filenameSuggestion?.substringBeforeLast('.', firstUseful.filenameSuggestion).orEmpty()
    val compact = source.replace(REPEATED_WHITESPACE, " ").trim().ifBlank { "Playlist" }
    val suffix = INTERNET_MIX_SUFFIX
    // 80 minus the 6-character suffix leaves 74 characters of source, so the result never exceeds
    // 80.
    val maximumSourceLength = INTERNET_MIX_NAME_MAX - suffix.length
    val shortenedSource = compact.take(maximumSourceLength).trim()
    return shortenedSource + suffix
}

/**
 * Unlike the default name, this adds no suffix and no fallback, so blank input returns "".
 */
internal fun normalizeInternetMixName(value: String): String =
    value
        .replace(REPEATED_WHITESPACE, " ")
        .trim()
        .take(INTERNET_MIX_NAME_MAX)

private fun youtubeVideoId(raw: String): String {
    val value = raw.trim()
    if (VideoIdRegex.matches(value)) return value
    val uri = runCatching { URI(value) }.getOrNull() ?: return ""
    // Dropping a trailing dot lets "youtube.com." match as well.
    val host = uri.host.orEmpty().trimEnd('.').lowercase()
    if (!host.isYoutubeHost()) return ""
    val segments = uri.path.orEmpty().split('/').filter(String::isNotBlank)
    return if (host == "youtu.be" || host.endsWith(".youtu.be")) {
        segments.firstOrNull().orEmpty().takeIf(VideoIdRegex::matches).orEmpty()
    } else {
        // On non-youtu.be hosts a valid v parameter wins over any path segment.
        val queryValue = parseQuery(uri.rawQuery.orEmpty())["v"].orEmpty()
        if (VideoIdRegex.matches(queryValue)) return queryValue
        when (segments.firstOrNull()?.lowercase()) {
            "shorts", "embed", "live" -> segments.getOrNull(1).orEmpty().takeIf(VideoIdRegex::matches).orEmpty()
            else -> ""
        }
    }
}

private fun String.isYoutubeHost(): Boolean =
    this == "youtube.com" ||
        endsWith(".youtube.com") ||
        this == "youtube-nocookie.com" ||
        endsWith(".youtube-nocookie.com") ||
        this == "youtu.be" ||
        endsWith(".youtu.be")

/**
 * Input that is not a URI, or not http(s) with a host, is returned with only its trailing slashes
 * trimmed. Otherwise scheme and host are lowercased, default ports are dropped, the raw query is
 * kept, and the fragment and user info are discarded.
 */
private fun canonicalInternetUrl(raw: String): String {
    val value = raw.trim()
    if (value.isBlank()) return ""
    val uri = runCatching { URI(value) }.getOrNull() ?: return value.trimEnd('/')
    val scheme = uri.scheme.orEmpty().lowercase()
    val host = uri.host.orEmpty().trimEnd('.').lowercase()
    if (scheme !in setOf("http", "https") || host.isBlank()) return value.trimEnd('/')
    val port = when {
        uri.port < 0 -> ""
        scheme == "https" && uri.port == 443 -> ""
        scheme == "http" && uri.port == 80 -> ""
        else -> ":${uri.port}"
    }
    // An empty path and "/" both end up as "/", so a root URL keeps one slash.
    val path = uri.rawPath.orEmpty().ifBlank { "/" }.trimEnd('/').ifBlank { "/" }
    val query = uri.rawQuery.orEmpty().takeIf(String::isNotBlank)?.let { "?$it" }.orEmpty()
    return "$scheme://$host$port$path$query"
}

/**
 * A part without '=' maps to an empty value, and when a key repeats, toMap keeps its last value.
 */
private fun parseQuery(rawQuery: String): Map<String, String> =
    rawQuery
        .split('&')
        .mapNotNull { part ->
            if (part.isBlank()) return@mapNotNull null
            val tokens = part.split('=', limit = 2)
            val key = urlDecode(tokens.getOrElse(0) { "" })
            if (key.isBlank()) return@mapNotNull null
            key to urlDecode(tokens.getOrElse(1) { "" })
        }
        .toMap()

/**
 * A malformed percent escape makes URLDecoder throw, and the token is then returned undecoded. A
 * '+' decodes to a space.
 */
private fun urlDecode(value: String): String =
    runCatching { URLDecoder.decode(value, StandardCharsets.UTF_8.name()) }
        .getOrDefault(value)

private fun titleArtistIdentity(title: String, artist: String): String {
    val normalizedTitle = normalizedDisplayIdentity(title)
    val normalizedArtist = normalizedDisplayIdentity(artist)
    // Both parts are required, so a track with no artist never matches by title alone.
    return if (normalizedTitle.isBlank() || normalizedArtist.isBlank()) "" else "$normalizedTitle|$normalizedArtist"
}

/**
 * NFD splits accented letters into a base letter plus combining marks, which are then removed, and
 * every run of non-letters and non-digits becomes one space. Example: "Café – Noir!" becomes "cafe
 * noir".
 */
private fun normalizedDisplayIdentity(raw: String): String =
    Normalizer.normalize(raw, Normalizer.Form.NFD)
        .replace(CombiningMarks, "")
        .lowercase()
        .replace(NonIdentityCharacter, " ")
        .trim()
        .replace(REPEATED_WHITESPACE, " ")

const val INTERNET_MIX_NAME_MAX = 80
private const val INTERNET_MIX_SUFFIX = " - MIX"

/**
 * Used with matches, so the whole string must be exactly 11 of these characters.
 */
private val VideoIdRegex = Regex("[A-Za-z0-9_-]{11}")
private val CombiningMarks = Regex("\\p{Mn}+")
private val NonIdentityCharacter = Regex("[^\\p{L}\\p{N}]+")
private val REPEATED_WHITESPACE = "\\s+".toRegex()
