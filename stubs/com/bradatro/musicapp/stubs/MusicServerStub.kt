/*
 * Each request goes to the first route whose method and pattern match the decoded path, with 405
 * when only another method matches. Routes with auth need a session cookie, and all but the chunk
 * upload run under one lock. Http exceptions become JSON errors with their code, and results that
 * are not a Resp go out as JSON.
 */
package com.bradatro.musicapp.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Stands in for the app's music server (which can't be had here): a small HTTP server that keeps
 * users, sessions, tracks, playlists and the rest in memory and the audio files in [dataDir].
 * Set up from a config (stubs/music-stub.json: users, tracks, web catalogue, update, Codex runs).
 * Tests: `MusicServerStub.start(dir)` → [baseUrl], [stop]. On its own: see README ("Server stand-in").
 */
class MusicServerStub(val dataDir: File, val config: Map<String, Any?>, port: Int = 0) {
    class User(val id: Int, var username: String, var password: String, var email: String = "", var displayName: String = "",
               var isAdmin: Boolean = false, var musicAccess: Boolean = true, var lastSeenMs: Long = 0L, var online: Boolean = false)
    class Meta(var title: String = "", var artist: String = "", var album: String = "", var genres: List<String> = emptyList(),
               var moods: List<String> = emptyList(), var energy: String = "", var webpageUrl: String = "", var videoId: String = "")
    class Playlist(val id: Int, val ownerId: Int, var name: String, val isFavorite: Boolean, var publicId: String = "",
                   var isPublic: Boolean = false, val items: MutableList<Pair<String, String>> = mutableListOf(), var updatedMs: Long = now())
    class Upload(val owner: Int, val filename: String, val total: Long, val visibility: String, val file: File)
    class Http(val code: Int, val error: String, val extra: Map<String, Any?> = emptyMap()) : Exception(error)
    class Resp(val code: Int, val body: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())
    class Req(val ex: HttpExchange, var user: User?, var groups: List<String> = emptyList()) {
        val method: String = ex.requestMethod
        val q: Map<String, String> = form(ex.requestURI.rawQuery.orEmpty())
        val body: ByteArray by lazy { ex.requestBody.readBytes() }
        val json: Map<String, Any?> by lazy { Json.obj(String(body)) }
        val form: Map<String, String> by lazy { form(String(body)) }
        fun s(k: String): String = (json[k] ?: q[k] ?: form[k])?.toString()?.trim().orEmpty()
        fun i(k: String): Int? = s(k).toDoubleOrNull()?.toInt()
        fun b(k: String): Boolean = s(k).lowercase() in setOf("1", "true", "yes", "on")
        val me: User get() = user ?: throw Http(401, "login_required")
    }
    private class Route(val method: String, val path: Regex, val auth: Boolean, val run: (Req) -> Any?)

    val lock = Any()
    val users = mutableListOf<User>()
    val sessions = mutableMapOf<String, Int>()
    var loginCount = 0
    val streamed = java.util.concurrent.CopyOnWriteArrayList<String>() // paths of the track files (audio or video) asked for
    val meta = mutableMapOf<String, Meta>()
    var revision = 1L
    private var baseRevision = 1L
    val changes = mutableMapOf<String, Pair<Long, Boolean>>() // track id -> (revision, deleted)
    val playlists = mutableListOf<Playlist>()
    val uploads = mutableMapOf<String, Upload>()
    private val folderIds = mutableMapOf<String, Int>()
    var nextId = 1
    private val routes = mutableListOf<Route>()
    lateinit var extra: StubPart2
    val worker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-jobs").apply { isDaemon = true } }
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        dataDir.mkdirs()
        listOf("public", "private", ".uploads").forEach { File(dataDir, it).mkdirs() }
        config.list("users").forEach { u -> addUser(u.str("username"), u.str("password"), u["is_admin"] == true, u.str("email")) }
        config.list("tracks").forEach { t ->
            val owner = users.firstOrNull { it.username == t.str("owner") }
            val file = File(root(t.str("scope").ifBlank { "public" }, owner), t.str("path"))
            if (!file.exists()) writeWav(file, (t["seconds"] as? Number)?.toDouble() ?: 2.0, 220.0 + file.name.hashCode() % 200)
            if (t["cover"] == true) writeCover(File(file.parentFile, file.nameWithoutExtension + ".png"), file.name.hashCode())
            meta[idOf(file)] = metaOf(t).also { m -> nameMeta(file.name).let { if (m.title.isBlank()) { m.title = it.title; m.artist = it.artist } } }
        }
        baseRevision = revision
        routes()
        extra = StubPart2(this)
        server.createContext("/") { ex -> handle(ex) }
        server.executor = Executors.newCachedThreadPool { Thread(it, "stub-http").apply { isDaemon = true } }
        server.start()
    }

    fun stop() { server.stop(0); worker.shutdownNow() }

    fun addUser(username: String, password: String, admin: Boolean = false, email: String = ""): User = synchronized(lock) {
        User(nextId++, username, password, email, username, admin).also { users += it }
    }

    /** Writes a small WAV under [scope] (private: [owner]'s folder) and adds it to the catalogue. */
    fun addTrack(scope: String, path: String, title: String, artist: String, owner: User? = null, seconds: Double = 1.0): String = synchronized(lock) {
        val file = File(root(scope, owner), path)
        writeWav(file, seconds, 330.0)
        idOf(file).also { meta[it] = Meta(title, artist); touch(it) }
    }

    /** Drops every session, as a server restart or expiry would. */
    fun expireSessions() = synchronized(lock) { sessions.clear() }

    // --- plumbing ---

    fun route(method: String, path: String, auth: Boolean = true, run: (Req) -> Any?) { routes += Route(method, Regex(path), auth, run) }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val req = Req(ex, sessionUser(ex))
            // Repeated slashes are merged, as nginx and Werkzeug do ("//x" would parse as an authority).
            val path = URLDecoder.decode(ex.requestURI.toString().substringBefore('?').replace("+", "%2B"), "UTF-8").replace(Regex("/{2,}"), "/")
            val r = routes.firstOrNull { it.method == ex.requestMethod && it.path.matches(path) }
                ?: throw Http(if (routes.any { it.path.matches(path) }) 405 else 404, "not_found")
            req.groups = r.path.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            if (r.auth) req.me
            when (val out = if (out(r)) r.run(req) else synchronized(lock) { r.run(req) }) {
                is Resp -> out
                else -> jsonResp(200, out)
            }
        } catch (e: Http) {
            jsonResp(e.code, mapOf("ok" to false, "error" to e.error) + e.extra)
        } catch (e: Exception) {
            jsonResp(500, mapOf("ok" to false, "error" to (e.message ?: "server_error")))
        }
        try {
            resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.set("Content-Type", resp.type)
            ex.sendResponseHeaders(resp.code, if (resp.body.isEmpty() || ex.requestMethod == "HEAD") -1 else resp.body.size.toLong())
            if (ex.requestMethod != "HEAD") ex.responseBody.write(resp.body)
        } catch (_: IOException) {
        } finally { ex.close() }
    }

    private fun out(r: Route) = r.path.pattern.contains("chunk") // reads its body outside the lock

    private fun sessionUser(ex: HttpExchange): User? {
        val token = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("session=") }?.substringAfter('=') ?: return null
        return synchronized(lock) { sessions[token]?.let { id -> users.firstOrNull { it.id == id } } }
    }

    fun jsonResp(code: Int, v: Any?) = Resp(code, Json.write(v ?: mapOf("ok" to true)).toByteArray(), "application/json; charset=utf-8")

    private fun html(code: Int, text: String, headers: Map<String, String> = emptyMap()) =
        Resp(code, "<html><body>$text</body></html>".toByteArray(), "text/html; charset=utf-8", headers)

    fun admin(req: Req): User = req.me.also { if (!it.isAdmin) throw Http(403, "admin_required") }

    // Serves a file with Range support (bytes=a-b, a-, -n).
    fun fileResp(req: Req, file: File, type: String): Resp {
        if (!file.isFile) throw Http(404, "file_not_found")
        val len = file.length()
        val range = req.ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-')
        if (range == null || range.size != 2) return Resp(200, file.readBytes(), type, mapOf("Accept-Ranges" to "bytes"))
        val (a, b) = range
        // Unlike HTTP servers that follow the standard, a suffix longer than the file, e.g.
        // bytes=-5000 on a 1,000-byte file, gives start -4000 and a 416 rather than the whole
        // file, and a unit other than bytes is served from byte 0 instead of being ignored.
        val start = if (a.isBlank()) len - (b.toLongOrNull() ?: 0) else a.toLongOrNull() ?: 0
        val end = if (a.isBlank() || b.isBlank()) len - 1 else minOf(b.toLong(), len - 1)
        if (start < 0 || start > end) return Resp(416, ByteArray(0), type, mapOf("Content-Range" to "bytes */$len"))
        val bytes = ByteArray((end - start + 1).toInt())
        java.io.RandomAccessFile(file, "r").use { it.seek(start); it.readFully(bytes) }
        return Resp(206, bytes, type, mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $start-$end/$len"))
    }

    // --- catalogue ---

    fun root(scope: String, user: User?): File = when (scope) {
        "public" -> File(dataDir, "public")
        "private" -> File(dataDir, "private/" + (user ?: throw Http(401, "login_required")).username)
        else -> throw Http(400, "invalid_scope")
    }

    fun safe(base: File, rel: String): File {
        val f = File(base, rel.trim('/')).canonicalFile
        if (!f.path.startsWith(base.canonicalPath)) throw Http(400, "invalid_path")
        return f
    }

    fun idOf(file: File): String {
        val rel = file.canonicalFile.relativeTo(dataDir.canonicalFile).invariantSeparatorsPath
        return if (rel.startsWith("public/")) "public:" + rel.removePrefix("public/") else "private:" + rel.substringAfter('/').substringAfter('/')
    }

    fun touch(id: String, deleted: Boolean = false) { changes[id] = ++revision to deleted; if (deleted) meta.remove(id) }

    private fun audio(f: File) = f.isFile && f.extension.lowercase() in setOf("wav", "mp3", "m4a", "ogg", "flac", "opus")

    // Every audio file the user may see: public ones and their own private ones.
    fun catalogue(user: User?): List<Pair<String, File>> =
        listOfNotNull("public", "private".takeIf { user != null }).flatMap { scope ->
            val base = root(scope, user)
            base.walkTopDown().filter { audio(it) }.sortedBy { it.path }.map { scope to it }.toList()
        }

    fun trackFile(user: User?, scope: String, path: String): File = safe(root(scope, user), path).also { if (!audio(it) && it.extension != "mp4") throw Http(404, "track_not_found") }

    fun metaFor(scope: String, path: String): Meta = meta.getOrPut("$scope:$path") { nameMeta(path) }

    // "Artist - Title.wav" names a track that has no stored metadata.
    fun nameMeta(path: String): Meta = path.substringAfterLast('/').substringBeforeLast('.')
        .let { if (" - " in it) Meta(it.substringAfter(" - "), it.substringBefore(" - ")) else Meta(it) }

    fun favoriteOf(user: User): Playlist = playlists.firstOrNull { it.ownerId == user.id && it.isFavorite }
        ?: Playlist(nextId++, user.id, "Favoritos", true).also { playlists += it }

    fun trackJson(user: User?, scope: String, file: File): Map<String, Any?> {
        val path = file.relativeTo(root(scope, user)).invariantSeparatorsPath
        val m = metaFor(scope, path)
        val q = "scope=$scope&path=" + java.net.URLEncoder.encode(path, "UTF-8")
        val cover = File(file.parentFile, file.nameWithoutExtension + ".png").isFile
        // A same-named .mp4 beside the audio is the track's video: url plays it, audio_url the audio.
        val video = File(file.parentFile, file.nameWithoutExtension + ".mp4").takeIf { it.isFile }
            ?.let { "scope=$scope&path=" + java.net.URLEncoder.encode(path.substringBeforeLast('.') + ".mp4", "UTF-8") } ?: q
        val fav = user != null && favoriteOf(user).items.contains(scope to path)
        return mapOf("id" to "$scope:$path", "scope" to scope, "path" to path, "name" to file.name, "title" to m.title,
            "artist" to m.artist, "album" to m.album, "favorite" to if (fav) 1 else 0, "folder" to path.substringBeforeLast('/', ""),
            "size" to file.length(), "mtime" to file.lastModified() / 1000, "duration_ms" to wavMs(file),
            "url" to "/storage/api/music/file?$video", "audio_url" to "/storage/api/music/file?$q",
            "thumbnail_url" to if (cover) "/storage/api/music/cover?$q" else "", "genres" to m.genres, "moods" to m.moods,
            "energy" to m.energy, "ai_ready" to m.genres.isNotEmpty(), "webpage_url" to m.webpageUrl, "video_id" to m.videoId,
            "can_edit_metadata" to (user?.isAdmin == true), "contributor_key" to if (scope == "public") "public" else "user:${user?.id}",
            "contributor_label" to if (scope == "public") "Público" else user?.username.orEmpty())
    }

    private fun flags(user: User) = mapOf("catalog_revision" to revision, "can_edit_metadata" to user.isAdmin, "is_admin" to user.isAdmin,
        "can_manage_music_server" to user.isAdmin, "network_remote_enabled" to false)

    fun norm(s: String) = java.text.Normalizer.normalize(s.lowercase(), java.text.Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "").replace(Regex("\\(.*?\\)|\\[.*?]"), " ").replace(Regex("[^a-z0-9]+"), " ").trim()

    fun folderId(scope: String, path: String) = folderIds.getOrPut("$scope:$path") { nextId++ }

    private fun routes() {
        route("POST", "/auth/login", auth = false) { req ->
            val u = users.firstOrNull { it.username.equals(req.form["username"].orEmpty().trim(), true) && it.password == req.form["password"] }
                ?: return@route html(401, "Usuario o contrase&ntilde;a incorrectos")
            val token = UUID.randomUUID().toString()
            sessions[token] = u.id
            loginCount++
            html(302, "", mapOf("Location" to req.form["next"].orEmpty().ifBlank { "/storage/music" }, "Set-Cookie" to "session=$token; Path=/; HttpOnly"))
        }
        route("GET", "/storage/music", auth = false) { req ->
            if (req.user == null) html(302, "", mapOf("Location" to "/auth/login")) else html(200, "BradaTro Music: ${req.user!!.username}")
        }
        route("GET", "/auth/login", auth = false) { html(200, "<form method=post>login</form>") }
        route("GET", "/storage/api/music/network/bootstrap", auth = false) { req ->
            val base = "http://" + req.ex.requestHeaders.getFirst("Host")
            mapOf("primary_base_url" to base, "generated_at" to java.time.Instant.now().toString(), "nodes" to listOf(
                mapOf("id" to 1, "name" to config.str("server_name").ifBlank { "Stand-in" }, "base_url" to base, "priority" to 1,
                    "is_online" to true, "is_emitting" to true, "source" to "self")))
        }
        route("GET", "/storage/api/music/tracks") { req ->
            val me = req.me
            if (!me.musicAccess) throw Http(403, "music_access_denied")
            val words = norm(req.s("q")).split(' ').filter { it.isNotBlank() }
            val all = catalogue(me).filter { (scope, f) ->
                val t = trackJson(me, scope, f)
                (req.s("scope").isBlank() || req.s("scope") == scope) &&
                    (req.s("folder").isBlank() || (t["folder"] as String).startsWith(req.s("folder").trim('/'))) &&
                    (req.s("contributor").isBlank() || req.s("contributor") == "all" || t["contributor_key"] == req.s("contributor")) &&
                    norm("${t["title"]} ${t["artist"]} ${t["path"]}").let { hay -> words.all { it in hay } }
            }
            val max = if (req.b("full")) Int.MAX_VALUE else (config["max_tracks"] as? Number)?.toInt() ?: 5000
            val tracks = all.take(max).map { (s, f) -> trackJson(me, s, f) }
            val contributors = tracks.groupBy { it["contributor_key"] }.map { (k, l) ->
                mapOf("key" to k, "label" to l[0]["contributor_label"], "kind" to if (k == "public") "public" else "user",
                    "owner_user_id" to if (k == "public") 0 else me.id, "owner_username" to if (k == "public") "" else me.username,
                    "track_count" to l.size, "is_online" to true, "is_emitting" to true)
            }
            mapOf("tracks" to tracks, "max_reached" to (all.size > max), "contributors" to contributors, "nodes" to emptyList<Any>(),
                "contributor_filter" to req.s("contributor").ifBlank { "all" }) + flags(me)
        }
        route("GET", "/storage/api/music/tracks/changes") { req ->
            val me = req.me
            val since = req.s("since").toLongOrNull() ?: -1L
            if (since < baseRevision || since > revision) return@route mapOf("ok" to true, "reset_required" to true, "upserts" to emptyList<Any>(), "deleted_ids" to emptyList<Any>()) + flags(me)
            val changed = changes.filter { it.value.first > since }
            val visible = catalogue(me).associateBy { (s, f) -> "$s:" + f.relativeTo(root(s, me)).invariantSeparatorsPath }
            mapOf("ok" to true, "reset_required" to false,
                "upserts" to changed.filter { !it.value.second }.keys.mapNotNull { visible[it] }.map { (s, f) -> trackJson(me, s, f) },
                "deleted_ids" to changed.filter { it.value.second }.keys.toList()) + flags(me)
        }
        route("POST", "/storage/api/music/tracks/metadata") { req ->
            val me = admin(req)
            val scope = req.s("scope"); val path = req.s("path")
            var file = trackFile(me, scope, path)
            val m = metaFor(scope, path)
            m.title = req.s("title").ifBlank { m.title }; m.artist = req.s("artist").ifBlank { m.artist }
            val newName = req.s("filename").substringAfterLast('/')
            val renamed = newName.isNotBlank() && newName != file.name
            if (renamed) {
                val target = File(file.parentFile, if ('.' in newName) newName else "$newName.${file.extension}")
                if (target.exists()) throw Http(409, "file_exists")
                file.renameTo(target); touch("$scope:$path", deleted = true); file = target
            }
            val id = idOf(file); meta[id] = m; touch(id)
            mapOf("ok" to true, "track" to trackJson(me, scope, file), "catalog_revision" to revision, "previous_id" to "$scope:$path", "renamed" to renamed)
        }
        route("POST", "/storage/api/music/tracks/delete") { req ->
            val me = admin(req)
            val file = trackFile(me, req.s("scope"), req.s("path"))
            val id = idOf(file)
            file.delete(); touch(id, deleted = true)
            playlists.forEach { p -> p.items.removeIf { "${it.first}:${it.second}" == id } }
            mapOf("ok" to true, "deleted_id" to id, "catalog_revision" to revision)
        }
        route("GET", "/storage/api/music/file") { req -> streamed += req.s("path"); trackFile(req.me, req.s("scope"), req.s("path")).let { fileResp(req, it, if (it.extension == "mp4") "video/mp4" else "audio/wav") } }
        route("GET", "/storage/api/music/cover") { req ->
            val f = trackFile(req.me, req.s("scope"), req.s("path"))
            fileResp(req, File(f.parentFile, f.nameWithoutExtension + ".png"), "image/png")
        }
        route("GET", "/storage/api/music/folders") { req ->
            val me = req.me
            mapOf("ok" to true, "folders" to catalogue(me).map { (s, f) -> s to f.parentFile.relativeTo(root(s, me)).invariantSeparatorsPath }
                .distinct().map { (s, p) -> mapOf("id" to folderId(s, p), "scope" to s, "path" to p) })
        }
        route("POST", "/storage/api/music/duplicates") { req ->
            val me = req.me
            val wanted = (req.json["folder_ids"] as? List<*>).orEmpty().map { (it as Number).toInt() }.toSet()
            val max = req.i("max_files")?.takeIf { it > 0 } ?: 4000
            val files = catalogue(me).filter { (s, f) -> wanted.isEmpty() || folderId(s, f.parentFile.relativeTo(root(s, me)).invariantSeparatorsPath) in wanted }
            val scanned = files.take(max)
            val items = scanned.map { (s, f) -> trackJson(me, s, f) to audioHash(f) }
            fun group(kind: String, groups: Map<String, List<Pair<Map<String, Any?>, String>>>) = groups.filter { it.value.size > 1 }.map { (k, l) ->
                mapOf("key" to "$kind:$k", "name" to l[0].first["title"], "items" to l.map { (t, _) -> t.filterKeys { it in setOf("scope", "path", "name", "folder", "size", "mtime") } })
            }
            val exact = items.groupBy { it.second }
            val similar = if (req.b("include_similar")) items.groupBy { norm("${it.first["artist"]} ${it.first["title"]}") }
                .filter { g -> g.value.map { it.second }.distinct().size > 1 } else emptyMap()
            mapOf("ok" to true, "total_files" to scanned.size, "max_reached" to (files.size > max),
                "exact_groups" to group("sha256", exact), "similar_groups" to group("title", similar))
        }
        route("POST", "/storage/api/music/publish") { req ->
            val me = req.me
            val own = catalogue(me).filter { it.first == "private" }
            var copied = 0; var skipped = 0; var updated = 0
            own.forEach { (_, f) ->
                val rel = f.relativeTo(root("private", me)).invariantSeparatorsPath
                val target = File(root("public", null), rel)
                when {
                    target.isFile && sha256(target) == sha256(f) -> skipped++
                    else -> { if (target.exists()) updated++ else copied++; f.copyTo(target, true); meta[idOf(target)] = metaFor("private", rel); touch(idOf(target)) }
                }
            }
            mapOf("ok" to true, "folders" to own.map { it.second.parentFile }.distinct().size, "files_copied" to copied,
                "files_skipped" to skipped, "updated" to updated, "errors" to emptyList<String>())
        }
        playlistRoutes()
        storageRoutes()
    }

    fun playlistJson(p: Playlist) = mapOf("id" to p.id, "name" to p.name, "is_favorite" to p.isFavorite, "public_id" to p.publicId,
        "is_public" to p.isPublic, "track_count" to p.items.size, "updated_at" to java.time.Instant.ofEpochMilli(p.updatedMs).toString())

    fun ownPlaylist(req: Req, id: Int? = req.i("playlist_id")): Playlist =
        playlists.firstOrNull { it.id == id && it.ownerId == req.me.id } ?: throw Http(404, "playlist_not_found")

    fun trackOrNull(user: User, scope: String, path: String) = runCatching { trackFile(user, scope, path) }.getOrNull()?.takeIf { it.isFile }

    private fun addItems(me: User, p: Playlist, items: List<Pair<String, String>>): Int = items.count { item ->
        (item !in p.items && trackOrNull(me, item.first, item.second) != null).also { if (it) { p.items += item; p.updatedMs = now() } }
    }

    private fun playlistRoutes() {
        val base = "/storage/api/music/playlists"
        route("GET", base) { req ->
            val me = req.me
            val fav = favoriteOf(me)
            val own = playlists.filter { it.ownerId == me.id }.sortedBy { !it.isFavorite }
            mapOf("ok" to true, "favorite_id" to fav.id, "playlists" to own.map(::playlistJson), "items" to own.flatMap { p ->
                p.items.mapIndexed { n, (s, path) ->
                    mapOf("playlist_id" to p.id, "item_id" to "${p.id}:$s:$path", "scope" to s, "path" to path, "position" to n,
                        "track" to trackOrNull(me, s, path)?.let { trackJson(me, s, it) })
                }
            })
        }
        route("POST", "$base/create") { req ->
            val name = req.s("name").ifBlank { throw Http(400, "name_required") }
            if (playlists.any { it.ownerId == req.me.id && it.name.equals(name, true) }) throw Http(409, "playlist_exists")
            mapOf("ok" to true, "playlist" to playlistJson(Playlist(nextId++, req.me.id, name, false).also { playlists += it }))
        }
        route("POST", "$base/rename") { req ->
            val p = ownPlaylist(req)
            if (p.isFavorite) throw Http(400, "favorites_fixed")
            p.name = req.s("name").ifBlank { throw Http(400, "name_required") }; p.updatedMs = now()
            mapOf("ok" to true)
        }
        route("POST", "$base/delete") { req ->
            val p = ownPlaylist(req)
            if (p.isFavorite) throw Http(400, "favorites_fixed")
            playlists.remove(p); mapOf("ok" to true)
        }
        route("POST", "$base/toggle") { req ->
            val p = ownPlaylist(req)
            val item = req.s("scope") to req.s("path")
            trackOrNull(req.me, item.first, item.second) ?: throw Http(404, "track_not_found")
            val added = !p.items.remove(item)
            if (added) p.items += item
            p.updatedMs = now()
            mapOf("ok" to true, "added" to added, "playlist" to playlistJson(p))
        }
        route("POST", "$base/add-items") { req ->
            val me = req.me
            val p = req.i("playlist_id")?.let { ownPlaylist(req, it) }
                ?: Playlist(nextId++, me.id, req.s("name").ifBlank { throw Http(400, "name_required") }, false).also { playlists += it }
            val items = req.json.list("items").map { it.str("scope") to it.str("path") }
            val added = addItems(me, p, items)
            mapOf("ok" to true, "playlist" to playlistJson(p), "added_count" to added, "skipped_count" to items.size - added, "total_count" to items.size)
        }
        route("POST", "$base/remove-item") { req ->
            val p = ownPlaylist(req)
            val removed = p.items.removeIf { "${p.id}:${it.first}:${it.second}" == req.s("item_id") }
            if (!removed) throw Http(404, "item_not_found")
            p.updatedMs = now(); mapOf("ok" to true)
        }
        route("POST", "$base/reorder") { req ->
            val p = ownPlaylist(req)
            val order = (req.json["item_ids"] as? List<*>).orEmpty().map { it.toString() }
            val byId = p.items.associateBy { "${p.id}:${it.first}:${it.second}" }
            val moved = order.mapNotNull { byId[it] }
            p.items.removeAll(moved.toSet()); p.items.addAll(0, moved); p.updatedMs = now()
            mapOf("ok" to true)
        }
        route("POST", "$base/visibility") { req ->
            val p = ownPlaylist(req)
            val public = req.b("is_public")
            val blocked = p.items.filter { it.first != "public" }
            // Reasons in the client's words (playlistPublishErrorMessage): an empty playlist, private tracks.
            if (public && (p.items.isEmpty() || blocked.isNotEmpty())) throw Http(409, "playlist_not_publishable",
                mapOf("blocked_count" to blocked.size, "reasons" to listOf(if (p.items.isEmpty()) "empty_playlist" else "non_public_scope")))
            p.isPublic = public
            if (public && p.publicId.isBlank()) p.publicId = UUID.randomUUID().toString().take(12)
            p.updatedMs = now()
            mapOf("ok" to true, "playlist" to playlistJson(p))
        }
        route("GET", "$base/public") { req ->
            val me = req.me
            val limit = (req.i("limit") ?: 20).coerceIn(1, 100); val offset = (req.i("offset") ?: 0).coerceAtLeast(0)
            val all = playlists.filter { it.isPublic }.sortedByDescending { it.updatedMs }
            mapOf("ok" to true, "playlists" to all.drop(offset).take(limit).map { p ->
                mapOf("public_id" to p.publicId, "name" to p.name, "creator" to users.firstOrNull { it.id == p.ownerId }?.username.orEmpty(),
                    "track_count" to p.items.size, "updated_at" to playlistJson(p)["updated_at"], "owned" to (p.ownerId == me.id),
                    "items" to p.items.mapNotNull { (s, path) -> trackOrNull(me, s, path)?.let { trackJson(me, s, it) } })
            }) + (if (offset + limit < all.size) mapOf("next_offset" to offset + limit) else emptyMap())
        }
        route("POST", "$base/public/copy") { req ->
            val me = req.me
            val src = playlists.firstOrNull { it.isPublic && it.publicId == req.s("public_id") } ?: throw Http(404, "playlist_not_found")
            val name = req.s("name").ifBlank { src.name }
            val existing = playlists.firstOrNull { it.ownerId == me.id && !it.isFavorite && it.name.equals(name, true) }
            val p = existing ?: Playlist(nextId++, me.id, name, false).also { playlists += it }
            val added = addItems(me, p, src.items.toList())
            mapOf("ok" to true, "playlist" to playlistJson(p), "created" to (existing == null), "added_count" to added, "skipped_count" to src.items.size - added)
        }
    }

    private fun storageRoutes() {
        route("GET", "/storage/api/list") { req ->
            val scope = req.s("scope").ifBlank { "private" }
            val dir = safe(root(scope, req.me), req.s("path"))
            if (!dir.isDirectory) throw Http(404, "path_not_found")
            mapOf("scope" to scope, "path" to req.s("path").trim('/'), "entries" to dir.listFiles().orEmpty().filter { !it.name.startsWith(".") }
                .sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
                .map { mapOf("name" to it.name, "is_dir" to it.isDirectory, "size" to if (it.isFile) it.length() else 0L, "mtime" to it.lastModified() / 1000) })
        }
        route("POST", "/storage/api/mkdir") { req ->
            val name = req.s("name").ifBlank { throw Http(400, "name_required") }
            if ('/' in name || name.startsWith(".")) throw Http(400, "invalid_name")
            val dir = safe(safe(root(req.s("scope").ifBlank { "private" }, req.me), req.s("path")), name)
            if (dir.exists()) throw Http(409, "already_exists")
            if (!dir.mkdirs()) throw Http(500, "mkdir_failed")
            mapOf("ok" to true)
        }
        route("POST", "/storage/api/delete") { req ->
            val scope = req.s("scope").ifBlank { "private" }
            if (scope == "public") admin(req)
            val base = root(scope, req.me)
            val f = safe(base, req.s("path"))
            if (!f.exists() || f == base.canonicalFile) throw Http(404, "path_not_found")
            f.walkBottomUp().filter { audio(it) }.forEach { touch(idOf(it), deleted = true) }
            f.deleteRecursively(); mapOf("ok" to true)
        }
        route("POST", "/storage/api/music/save-to-cloud") { req ->
            val me = req.me
            val src = trackFile(me, req.s("scope"), req.s("path"))
            val destDir = safe(root("private", me), req.s("dest"))
            val target = File(destDir, src.name)
            if (target.canonicalPath != src.canonicalPath) { destDir.mkdirs(); src.copyTo(target, overwrite = true) }
            val rel = target.relativeTo(root("private", me)).invariantSeparatorsPath
            meta[idOf(target)] = metaFor(req.s("scope"), req.s("path")).let { Meta(it.title, it.artist, it.album, it.genres, it.moods, it.energy) }
            touch(idOf(target))
            val p = req.i("playlist_id")?.let { ownPlaylist(req, it) }
            val added = p != null && addItems(me, p, listOf("private" to rel)) > 0
            mapOf("ok" to true, "path" to rel, "playlist_id" to (p?.id ?: 0), "playlist_added" to added)
        }
        route("GET", "/storage/api/music/upload/status") { req ->
            val up = uploads[req.s("upload_id")]?.takeIf { it.owner == req.me.id }
            mapOf("ok" to true, "upload_id" to req.s("upload_id"), "offset" to (up?.file?.length() ?: 0L), "total_size" to (up?.total ?: 0L))
        }
        route("POST", "/storage/api/music/upload/chunk") { req ->
            val me = req.me
            val q = req.q // the body is the chunk: parameters come from the query only
            val id = q["upload_id"].orEmpty().ifBlank { throw Http(400, "upload_id_required") }
            val visibility = q["visibility"].orEmpty().ifBlank { "private" }
            val up = synchronized(lock) {
                uploads.getOrPut(id) {
                    val name = q["filename"].orEmpty().replace('\\', '/').split('/').filter { it.isNotBlank() && it != ".." }.joinToString("/")
                    if (name.isBlank()) throw Http(400, "filename_required")
                    Upload(me.id, name, q["total_size"]?.toLongOrNull() ?: throw Http(400, "total_size_required"), visibility, File(dataDir, ".uploads/$id.part"))
                }
            }
            if (up.owner != me.id) throw Http(403, "upload_not_owned")
            val held = up.file.length()
            if (q["offset"]?.toLongOrNull() != held) throw Http(409, "offset_mismatch", mapOf("offset" to held))
            // Keeps whatever arrived, even when the connection drops mid-chunk.
            try {
                java.io.FileOutputStream(up.file, true).use { out -> req.ex.requestBody.copyTo(out) }
            } catch (e: IOException) {
                throw Http(400, "chunk_interrupted", mapOf("offset" to up.file.length()))
            }
            synchronized(lock) {
                val size = up.file.length()
                if (size > up.total) { up.file.delete(); uploads.remove(id); throw Http(400, "upload_too_large") }
                if (size < up.total) return@synchronized mapOf("ok" to true, "upload_id" to id, "offset" to size, "done" to false)
                val target = safe(root(if (up.visibility == "public") "public" else "private", me), up.filename)
                target.parentFile.mkdirs(); up.file.copyTo(target, overwrite = true); up.file.delete()
                touch(idOf(target))
                mapOf("ok" to true, "upload_id" to id, "offset" to size, "done" to true,
                    "track" to if (audio(target)) trackJson(me, up.visibility, target) else null)
            }
        }
        // Update manifest and APK: the APK is the configured file, or a small archive the stand-in writes.
        route("GET", "/static/apk/mso_music_update.json", auth = false) { _ ->
            val u = config.map("update")
            val apk = apkFile()
            Resp(200, Json.write(mapOf("versionCode" to (u["version_code"] ?: 1), "versionName" to u.str("version_name").ifBlank { "1.0" },
                "apkUrl" to apk.name, "sha256" to sha256(apk), "sizeBytes" to apk.length(), "notes" to u.str("notes"))).toByteArray(), "application/json")
        }
        route("GET", "/static/apk/[^/]+\\.apk", auth = false) { req -> fileResp(req, apkFile().also {
            if (it.name != req.ex.requestURI.path.substringAfterLast('/')) throw Http(404, "not_found") }, "application/vnd.android.package-archive") }
    }

    fun apkFile(): File {
        val u = config.map("update")
        u.str("apk").takeIf { it.isNotBlank() }?.let { return File(it) }
        val f = File(dataDir, "MSO_Music-${u["version_code"] ?: 1}.apk")
        if (!f.isFile) java.util.zip.ZipOutputStream(f.outputStream()).use { z ->
            z.putNextEntry(java.util.zip.ZipEntry("AndroidManifest.xml")); z.write("version ${u["version_code"]}".toByteArray()); z.closeEntry()
        }
        return f
    }

    companion object {
        fun now() = System.currentTimeMillis()

        /** Starts the stand-in on a free loopback port, set up from [configFile] (stubs/music-stub.json by default). */
        fun start(dataDir: File, configFile: File = File("stubs/music-stub.json"), port: Int = 0) =
            MusicServerStub(dataDir, Json.obj(configFile.readText()), port)

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toIntOrNull() ?: 6300
            val dir = File(args.getOrNull(1) ?: "target/stub-data")
            val stub = start(dir, File(args.getOrNull(2) ?: "stubs/music-stub.json"), port)
            println("Music server stand-in on ${stub.baseUrl} (data in ${dir.absolutePath}); Ctrl+C stops it")
            Thread.currentThread().join()
        }

        fun sha256(f: File): String = MessageDigest.getInstance("SHA-256").digest(f.readBytes()).joinToString("") { "%02x".format(it) }
        // Exact duplicates share their audio: a WAV's data chunk only, so tag bytes after it (a larger copy) don't count.
        fun audioHash(f: File): String = f.readBytes().let { b ->
            val n = if (f.extension.equals("wav", true) && b.size > 44) java.nio.ByteBuffer.wrap(b, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int else -1
            MessageDigest.getInstance("SHA-256").digest(if (n in 0..b.size - 44) b.copyOfRange(44, 44 + n) else b).joinToString("") { "%02x".format(it) }
        }

        fun form(raw: String): Map<String, String> = raw.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        @Suppress("UNCHECKED_CAST")
        fun Map<String, Any?>.list(k: String): List<Map<String, Any?>> = (this[k] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()
        @Suppress("UNCHECKED_CAST")
        fun Map<String, Any?>.map(k: String): Map<String, Any?> = this[k] as? Map<String, Any?> ?: emptyMap()
        fun Map<String, Any?>.str(k: String): String = this[k]?.toString().orEmpty()
        fun Map<String, Any?>.strs(k: String): List<String> = (this[k] as? List<*>).orEmpty().map { it.toString() }

        fun metaOf(t: Map<String, Any?>) = Meta(t.str("title"), t.str("artist"), t.str("album"), t.strs("genres"), t.strs("moods"),
            t.str("energy"), t.str("webpage_url"), t.str("video_id"))

        // 8 kHz mono 8-bit PCM: needs no codec.
        fun writeWav(file: File, seconds: Double, freq: Double) {
            file.parentFile.mkdirs()
            val n = (8000 * seconds).toInt()
            val b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
            for (i in 0 until n) b.put((128 + 60 * Math.sin(2 * Math.PI * freq * i / 8000)).toInt().toByte())
            file.writeBytes(b.array())
        }

        fun wavMs(f: File): Long = if (f.extension.equals("wav", true) && f.length() > 44) (f.length() - 44) * 1000 / 8000 else 0L

        fun writeCover(file: File, seed: Int) {
            val img = java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 16) for (y in 0 until 16) img.setRGB(x, y, seed xor (x * 0x1010 + y * 0x100010))
            javax.imageio.ImageIO.write(img, "png", file)
        }
    }
}
