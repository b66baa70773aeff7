/*
 * Unit tests of the pure rules for web downloads, run without the UI: source identity, library
 * matching and indexing, default mix names and search error messages. The two builders fill only
 * the fields these rules read.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// The rules of InternetDownloadIdentity (source identity, library match, mix names) and onlineSearchErrorMessage.
class InternetRulesTest {
    /**
     * Kind is fixed to web, and the file name follows the artist - title.mp3 form.
     */
    private fun item(title: String, artist: String, url: String, videoId: String = "") =
        MusicInternetItem(title, artist, "web", url, "$artist - $title.mp3", videoId)

    /**
     * The folder is the part of the path before its last slash, empty at top level; url fills
     * sourceWebpageUrl, while the url and audioUrl fields stay empty.
     */
    private fun track(path: String, title: String, artist: String, url: String = "", kind: String = "local", scope: String = "private") =
        MusicTrack(scope, path, path.substringAfterLast('/'), title, artist, "", false, path.substringBeforeLast('/', ""), 1L, 1L,
            url = "", audioUrl = "", contributorKind = kind, sourceWebpageUrl = url)

    @Test fun sourceIdentity() {
        val id = "youtube:dQw4w9WgXcQ"
        // Watch, short-link and shorts URLs all reduce to one identity; the t parameter and the m.
        // host are ignored.
        assertEquals(id, internetSourceIdentity("", "https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=3"))
        assertEquals(id, internetSourceIdentity("", "https://youtu.be/dQw4w9WgXcQ"))
        assertEquals(id, internetSourceIdentity("", "https://m.youtube.com/shorts/dQw4w9WgXcQ"))
        assertEquals(id, internetSourceIdentity("dQw4w9WgXcQ", ""))
        // With a URL the id in it wins over the separate one; other sites are keyed by their canonical URL.
        assertEquals("url:https://www.youtube.com/feed", internetSourceIdentity("dQw4w9WgXcQ", "https://www.youtube.com/feed"))
        // The canonical form lowercases scheme and host and drops the default port 443.
        assertEquals("url:https://video.example/watch?v=w1", internetSourceIdentity("w1", "HTTPS://Video.Example:443/watch?v=w1"))
        assertEquals("url:https://video.example/a", internetSourceIdentity("", "https://video.example/a/"))
        assertEquals("", internetSourceIdentity("bad", ""))
    }

    @Test fun libraryMatchAndIndex() {
        val url = "https://youtu.be/dQw4w9WgXcQ"
        val here = track("Descargas/Rick.mp3", "Never Gonna", "Rick", url = "https://www.youtube.com/watch?v=dQw4w9WgXcQ")
        val remote = track("Rick.mp3", "Never Gonna", "Rick", url = url, kind = "remote", scope = "remote:7")
        val sameTitle = track("Otro.mp3", "Nevér  gonna!", "RICK")
        // Only the remote copy shares the source, so remote review is required; sameTitle still
        // counts as possible because title and artist compare equal once case, accents,
        // punctuation and spacing are ignored.
        val onlyRemote = classifyInternetLibraryMatch(item("Never Gonna", "Rick", url), listOf(remote, sameTitle))
        assertTrue(onlyRemote.requiresRemoteReview)
        assertEquals(listOf(sameTitle), onlyRemote.possibleTracks)
        // A local track with the same identity, reached through another URL form, makes it the
        // same node and needs no remote review.
        val both = classifyInternetLibraryMatch(item("Never Gonna", "Rick", url), listOf(remote, here))
        assertTrue(both.isSameNode)
        assertFalse(both.requiresRemoteReview)
        val index = buildOnlineLibraryIndex(listOf(here, remote))
        assertTrue(isOnlineItemInLibrary(item("x", "y", url), index))
        // An item with matching title and artist but a different source is not found.
        assertFalse(isOnlineItemInLibrary(item("Never Gonna", "Rick", "https://video.example/other"), index))
    }

    @Test fun mixNames() {
        // The title is trimmed and its inner spaces collapsed before - MIX is appended.
        assertEquals("La Bamba - MIX", defaultInternetMixName(listOf(item("  La   Bamba ", "Los Lobos", "u"))))
        // A long title is cut so the whole name is exactly INTERNET_MIX_NAME_MAX characters.
        assertEquals(INTERNET_MIX_NAME_MAX, defaultInternetMixName(listOf(item("a".repeat(200), "b", "u"))).length)
        assertEquals("Mi lista", normalizeInternetMixName("  Mi \n lista "))
    }

    @Test fun onlineSearchErrors() {
        assertEquals("El nodo tiene demasiadas descargas; espera y reintenta.", onlineSearchErrorMessage("download_queue_full"))
        assertEquals("Necesitas iniciar sesion para usar busqueda online.", onlineSearchErrorMessage(" LOGIN_REQUIRED "))
        assertEquals("No se pudo analizar el enlace.", onlineSearchErrorMessage("link_resolve_failed"))
        assertEquals("La busqueda online tardo demasiado. Reintenta.", onlineSearchErrorMessage("read timeout"))
        assertEquals("No se pudo conectar para buscar online.", onlineSearchErrorMessage("request_failed"))
        // Unknown text is returned unchanged.
        assertEquals("algo raro", onlineSearchErrorMessage("algo raro"))
    }
}
