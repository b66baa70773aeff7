/*
 * Exercises the session side of the client against the stub server: login and catalog, playlist
 * toggling, chunked uploads that resume, login failures, re-login after expiry, and cookie
 * handling. Most calls go through MusicRepository from repo(). The upload test uses MusicApi
 * directly with SessionStore.client so it can feed a stream that breaks partway. The failure test
 * builds its own repository, an HttpServer and an InMemoryCookieJar.
 */
package com.bradatro.musicapp.data

import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Issue 3: session, catalog, playlists and chunked uploads through MusicRepository against the stand-in.
@RunWith(RobolectricTestRunner::class)
class MusicServerSessionTest : StandInTest() {

    @Test
    fun loginFetchTracksAndTogglePlaylistItem() = runBlocking {
        val repo = repo()
        repo.consumeConnectionNotice() // the login's "connected" notice
        val tracks = repo.fetchTracks()
        assertNull(repo.consumeConnectionNotice()) // a request on the same server queues none
        val paths = tracks.tracks.map { it.path }
        assertTrue(paths.containsAll(listOf("Rock/Los Lobos - La Bamba.wav", "Mis cosas/Ana - Demo.wav")))
        // The catalog response carries the stub's current revision.
        assertEquals(stub.revision, tracks.catalogRevision)
        val bamba = tracks.tracks.first { it.title == "La Bamba" }
        assertTrue(bamba.audioUrl.startsWith(stub.baseUrl) && bamba.thumbnailUrl.isNotBlank())

        val playlist = repo.createPlaylist("Viaje")
        // togglePlaylistItem returns true when it adds the path and false when it removes the same
        // path.
        assertTrue(repo.togglePlaylistItem(playlist.id, bamba.scope, bamba.path))
        val items = repo.fetchPlaylists().items.filter { it.playlistId == playlist.id }
        assertEquals(listOf(bamba.path), items.map { it.path })
        assertFalse(repo.togglePlaylistItem(playlist.id, bamba.scope, bamba.path))
        assertTrue(repo.fetchPlaylists().items.none { it.playlistId == playlist.id })
    }

    @Test
    fun chunkedUploadResumesAfterInterruption() = runBlocking {
        val repo = repo()
        val wav = File(dir, "big.wav").also { MusicServerStub.writeWav(it, 200.0, 500.0) } // ~1.6 MB: two chunks
        val bytes = wav.readBytes()
        val api = MusicApi(stub.baseUrl, SessionStore.client)
        // The progress callback sets this to the upload id and the bytes sent, so the second call
        // can resume the same upload.
        var session: Pair<String, Long>? = null
        val cut = object : InputStream() { // the connection to the file breaks after the first chunk
            val inner = ByteArrayInputStream(bytes)
            // Lets exactly 1 MiB through, capping each read at what is left; after that, every
            // read throws IOException.
            var left = 1024 * 1024
            override fun read(): Int = throw IOException("gone")
            override fun read(b: ByteArray, off: Int, len: Int): Int =
                if (left <= 0) throw IOException("gone") else inner.read(b, off, minOf(len, left)).also { left -= it }
        }
        assertThrows(IOException::class.java) {
            runBlocking { api.uploadMusicChunked("Subidas/big.wav", bytes.size.toLong(), "private", null, 0L, { id, sent, _ -> session = id to sent }, null, cut) }
        }
        val (uploadId, sent) = session!!
        // Exactly the first 1 MiB chunk was reported as sent before the break.
        assertEquals(1024L * 1024, sent)
        // Resumed from scratch on the app's side: the server's offset decides what is sent again.
        api.uploadMusicChunked("Subidas/big.wav", bytes.size.toLong(), "private", uploadId, 0L, null, null, ByteArrayInputStream(bytes))
        val track = repo.fetchTracks().tracks.single { it.path == "Subidas/big.wav" }
        val served = SessionStore.client.newCall(Request.Builder().url(track.audioUrl).build()).execute().use { it.body!!.bytes() }
        // The served audio must equal the file byte for byte, so no chunk was lost or duplicated.
        assertTrue(bytes.contentEquals(served))
    }

    @Test
    fun wrongPasswordExpiredSessionAndInvalidServer() = runBlocking {
        // A repository built directly and not logged in, so each login result can be checked in
        // turn.
        val repo = MusicRepository(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        repo.setBaseUrl(stub.baseUrl)
        assertFalse(repo.login("ana", "wrong"))
        assertTrue(repo.login("ana", "ana12345"))
        stub.expireSessions()
        assertTrue(repo.fetchTracks().tracks.isNotEmpty()) // logged in again with the kept credentials
        // The count of 2 shows the fetch logged in once more instead of failing.
        assertEquals(2, stub.loginCount)
        // An address containing a space is rejected in setBaseUrl with IllegalStateException,
        // before any request is made.
        assertThrows(IllegalStateException::class.java) { repo.setBaseUrl("http://bad host") }
        // Nothing listens on loopback port 1, so login fails with IOException rather than
        // returning false.
        repo.setBaseUrl("http://127.0.0.1:1")
        assertThrows(IOException::class.java) { runBlocking { repo.login("ana", "ana12345") } }
        // A server that answers a refused password by showing its login form again
        val form = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every path answers 200 with a login form, so only the body tells a refused password
            // apart.
            createContext("/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write("<form method=post>login</form>".toByteArray()) } }
            start()
        }
        // Port 0 let the system choose a free port, which is read back from form.address.
        try { assertFalse(MusicApi("http://127.0.0.1:${form.address.port}", OkHttpClient()).login("ana", "wrong")) } finally { form.stop(0) }
        // A session cookie the server clears (sent back already expired) is no longer kept nor sent
        val jar = InMemoryCookieJar()
        val url = stub.baseUrl.toHttpUrl()
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=abc; Path=/; HttpOnly")!!))
        assertTrue(jar.hasSessionCookie(url.host))
        // Max-Age=0 makes the cookie already expired, so the jar must drop it and leave nothing to
        // load.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=; Max-Age=0; Path=/")!!))
        assertFalse(jar.hasSessionCookie(url.host) || jar.loadForRequest(url).isNotEmpty())
        Unit
    }
}
