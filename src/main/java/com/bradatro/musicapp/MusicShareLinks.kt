/*
 * Builds shareable web links and custom-scheme app links for tracks and jam sessions, parses such
 * links back into MusicDeepLink values, and hands share text to the Android share chooser. Each
 * value placed in a query string goes through urlEncode, which uses UTF-8 percent-encoding with
 * spaces written as %20. parseQuery and urlDecode reverse that encoding when a link is read back.
 * The two share functions compose text from the builders and pass it to shareMusicText, which
 * launches the chooser from the supplied Context.
 */
package com.bradatro.musicapp

import android.content.Context
import android.content.Intent
import com.bradatro.musicapp.data.MusicTrack
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Scope and path go into playScope and playPath, the same parameter names parseMusicDeepLink reads
 * for http and https links.
 */
fun buildTrackWebLink(baseUrl: String, track: MusicTrack): String {
    val cleanBase = baseUrl.trim().trimEnd(*charArrayOf())
    return "$cleanBase/storage/music?playScope=${urlEncode(track.scope)}&playPath=${urlEncode(track.path)}"
}

fun buildJamWebLink(baseUrl: String, code: String): String {
    val cleanBase = baseUrl.trim().trimEnd(*charArrayOf())
    // Trimming and uppercasing with Locale.ROOT turns " ab12 " into "AB12" whatever the device
    // locale is; the parser uppercases the same way, so the case of a code never matters.
    val normalizedCode = code.trim().uppercase(Locale.ROOT)
    return "$cleanBase/static/apk/mso_music_jam.html?code=${urlEncode(normalizedCode)}"
}

/**
 * A custom-scheme link has no server host of its own, so the server URL travels as an encoded
 * query value, and the parser rejects mso-music links without it.
 */
fun buildTrackAppLink(baseUrl: String, track: MusicTrack): String {
    return "mso-music://track" +
        "?server=${urlEncode(baseUrl.trim().trimEnd(*charArrayOf()))}" +
        "&scope=${urlEncode(track.scope)}" +
        "&path=${urlEncode(track.path)}"
}

fun buildJamAppLink(baseUrl: String, code: String): String {
    return "mso-music://jam" +
        "?server=${urlEncode(baseUrl.trim().trimEnd(*charArrayOf()))}" +
        "${urlEncode(code.trim().uppercase(Locale.ROOT))}"
}

fun parseMusicDeepLink(rawLink: String): MusicDeepLink? {
    // The URI constructor throws on malformed input such as an unescaped space, and runCatching
    // turns that into a null result instead of a crash.
    val parsed = runCatching { URI(rawLink.trim()) }.getOrNull() ?: return null
    // rawQuery keeps percent escapes, so the query is split on & and = before decoding, and an
    // encoded & inside a path cannot split a value.
    val query = parseQuery(parsed.rawQuery.orEmpty())
    return when (parsed.scheme?.lowercase(Locale.ROOT)) {
        "http", "https" -> {
            val path = parsed.path.orEmpty().trimEnd(*charArrayOf())
            val isMusicLink = path.endsWith("/storage/music") ||
                path.endsWith("/storage/music/jam") ||
                path.endsWith("/static/apk/mso_music_jam.html")
            if (!isMusicLink) return null
            // The base URL is rebuilt from the scheme and the raw authority, which includes any
            // port, so the path and query of the shared link are dropped.
            val baseUrl = "${parsed.scheme}://${parsed.rawAuthority}".trimEnd(*charArrayOf())
            val jamCode = (query[""] ?: query["code"]).orEmpty().trim().uppercase(Locale.ROOT)
            val scope = query["playScope"].orEmpty().trim()
            val songPath = query["playPath"].orEmpty().trim()
            // The link is accepted with a jam code or with both scope and path; playScope without
            // playPath and no code gives null.
            if (jamCode.isBlank() && (scope.isBlank() || songPath.isBlank())) return null
            MusicDeepLink(serverBaseUrl = baseUrl, scope = scope, path = songPath, jamCode = jamCode)
        }
        "mso-music" -> {
            val baseUrl = query["server"].orEmpty().trim().trimEnd(*charArrayOf())
            val jamCode = query[""].orEmpty().trim().uppercase(Locale.ROOT)
            val scope = query["scope"].orEmpty().trim()
            val songPath = query["path"].orEmpty().trim()
            if (baseUrl.isBlank() || (jamCode.isBlank() && (scope.isBlank() || songPath.isBlank()))) return null
            MusicDeepLink(serverBaseUrl = baseUrl, scope = scope, path = songPath, jamCode = jamCode)
        }
        else -> null
    }
}

fun shareMusicTrack(
    context: Context,
    baseUrl: String,
    track: MusicTrack
) {
    val webLink = buildTrackWebLink(baseUrl, track)
    val text = buildString {
        append("Escucha ")
        append(track.displayTitle)
        if (track.artist.isNotBlank()) append("${track.artist}")
        append("")
        append(webLink)
        append("\nAbrir directamente en la app:\n")
        append(buildTrackAppLink(baseUrl, track))
    }
    shareMusicText(
        context = context,
        title = "Compartir canción",
        text = text
    )
}

fun buildJamShareText(baseUrl: String, code: String): String {
    return "¡Únete a mi Jam Session!\n${buildJamWebLink(baseUrl, code)}"
}

fun shareJamSession(
    context: Context,
    baseUrl: String,
    code: String
) {
    shareMusicText(
        context = context,
        title = "Invitar a mi Jam Session",
        text = buildJamShareText(baseUrl, code)
    )
}

private fun shareMusicText(
    context: Context,
    title: String,
    text: String
) {
    // A text/plain ACTION_SEND lets any app that takes plain text receive the message, and
    // wrapping it in createChooser shows the picker each time, with title as its heading.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, title))
}

/**
 * A pair without = maps its key to an empty value, and blank keys are dropped; toMap keeps the
 * last duplicate, so "a=1&a=2" yields a=2.
 */
private fun parseQuery(rawQuery: String): Map<String, String> {
    if (rawQuery.isBlank()) return emptyMap()
    return rawQuery.split('&')
        .mapNotNull { pair ->
            val parts = pair.split('=', limit = 2)
            val key = parts.firstOrNull().orEmpty().urlDecode()
            if (key.isBlank()) return@mapNotNull null
            key to parts.getOrElse(1) { "" }.urlDecode()
        }
        .toMap()
}

private fun urlEncode(value: String): String {
    // URLEncoder does form encoding, which writes spaces as + and a literal + as %2B, so the
    // replace touches only spaces: "My Song" becomes "My%20Song".
    return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20")
}

private fun String.urlDecode(): String {
    // URLDecoder throws on malformed escapes such as "%zz", and the text is then returned
    // undecoded; a valid decode also turns + into a space.
    return runCatching { URLDecoder.decode(this, StandardCharsets.UTF_8.name()) }
        .getOrElse { this }
}
