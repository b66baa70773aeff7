/*
 * Serves the internet-download, review, user-admin, SMTP, Codex-dashboard, AI, jam, presence and
 * bug-report routes from in-memory lists and maps, all registered on the shared server object at
 * construction, after a WAV tone has been written under dataDir/.web for each web entry that is
 * not a playlist. A download becomes a Job that two delayed tasks on the server's worker advance
 * under its lock. The second task copies that entry's WAV into the chosen scope and folder and
 * records its metadata, so a track only appears once that task has run. When a catalogue track has
 * the same normalized artist and title, the download route answers 409 and holds a pending Review.
 * Download then goes ahead only if a later call passes allow_similar or the review is decided as
 * download_local. Mail is never sent; send only appends to outbox, and only when a host and
 * recipient are set.
 */
package com.bradatro.musicapp.stubs

import com.bradatro.musicapp.stubs.MusicServerStub.Companion.list
import com.bradatro.musicapp.stubs.MusicServerStub.Companion.map
import com.bradatro.musicapp.stubs.MusicServerStub.Companion.now
import com.bradatro.musicapp.stubs.MusicServerStub.Companion.str
import com.bradatro.musicapp.stubs.MusicServerStub.Companion.strs
import com.bradatro.musicapp.stubs.MusicServerStub.Http
import com.bradatro.musicapp.stubs.MusicServerStub.Req
import com.bradatro.musicapp.stubs.MusicServerStub.User
import java.io.File
import java.time.Instant
import java.util.concurrent.TimeUnit

// The music server stand-in, part 2: internet downloads and reviews, admin, SMTP, Codex, AI, jam, presence, bug reports.
class StubPart2(private val s: MusicServerStub) {
    class Job(val id: String, val historyId: Long, val user: User, val item: Map<String, Any?>, val scope: String, val folder: String,
              val filename: String, val mode: String, val source: String, var status: String = "queued", var progress: Double = 0.0,
              var message: String = "En cola", var trackPath: String = "", val createdMs: Long = now(), var updatedMs: Long = now(), var completedMs: Long = 0L)
    class Review(val id: String, val user: User, val item: Map<String, Any?>, val matches: List<String>, var status: String = "pending",
                 var decision: String = "", val createdMs: Long = now(), var updatedMs: Long = now())
    class JamItem(val id: String, val scope: String, val path: String, val by: User, val addedMs: Long = now(), var playedBy: User? = null, var playedMs: Long = 0L)
    class Jam(val id: String, val code: String, val name: String, val owner: User) {
        val members = linkedMapOf<Int, Long>()
        val queue = mutableListOf<JamItem>()
        val history = mutableListOf<JamItem>()
        var current: JamItem? = null
        var playing = false; var positionMs = 0L; var playbackRevision = 0L; var playbackMs = now(); var playbackBy = 0; var revision = 0L
    }

    val web: List<Map<String, Any?>> = s.config.list("web")
    val jobs = linkedMapOf<String, Job>()
    val reviews = linkedMapOf<String, Review>()
    val signups = mutableListOf<MutableMap<String, Any?>>()
    val smtp = linkedMapOf<String, Any?>("host" to "", "port" to 587L, "username" to "", "from_address" to "", "use_tls" to true,
        "use_ssl" to false, "password" to "", "signup_notify_email" to s.config.str("signup_notify_email"))
    val outbox = mutableListOf<Map<String, String>>()
    val codexRuns: List<Map<String, Any?>> = s.config.list("codex_runs")
    val codexControl = linkedMapOf<String, Any?>("enabled" to true, "state" to "idle", "message" to "", "updated_at" to "", "updated_by" to "")
    val feedback = mutableListOf<Map<String, Any?>>()
    val jams = mutableListOf<Jam>()
    val bugReports = mutableListOf<Map<String, Any?>>()
    private var nextHistory = 1L
    private val stepMs = (s.config["job_step_ms"] as? Number)?.toLong() ?: 150L

    init {
        web.filter { it.str("kind") != "playlist" }.forEach { w ->
            val f = webAudio(w)
            if (!f.isFile) MusicServerStub.writeWav(f, (w["seconds"] as? Number)?.toDouble() ?: 2.0, 440.0 + w.str("id").hashCode() % 300)
        }
        internet(); admin(); ai(); jam(); misc()
    }

    private fun webAudio(w: Map<String, Any?>) = File(s.dataDir, ".web/${w.str("id")}.wav")
    private fun webByUrl(url: String) = web.firstOrNull { it.str("url") == url.trim() || it.str("id") == url.trim() }
    private fun webItems(p: Map<String, Any?>) = p.strs("items").mapNotNull { id -> web.firstOrNull { it.str("id") == id } }
    private fun ms(t: Long) = Instant.ofEpochMilli(t).toString()

    fun itemJson(w: Map<String, Any?>) = mapOf("title" to w.str("title"), "artist" to w.str("artist"), "provider" to "web",
        "webpage_url" to w.str("url"), "filename_suggestion" to "${w.str("artist")} - ${w.str("title")}", "video_id" to w.str("id"),
        "thumbnail_url" to "", "duration_s" to ((w["seconds"] as? Number)?.toInt() ?: 0), "kind" to w.str("kind").ifBlank { "track" },
        "playlist_id" to if (w.str("kind") == "playlist") w.str("id") else "", "item_count" to webItems(w).size,
        "audio_url" to if (w.str("kind") == "playlist") "" else "/storage/api/music/internet/stream/${w.str("id")}")

    // Catalogue tracks whose artist and title match the web item's.
    private fun similar(me: User, w: Map<String, Any?>): List<String> {
        val key = s.norm("${w.str("artist")} ${w.str("title")}")
        return s.catalogue(me).map { (sc, f) -> s.trackJson(me, sc, f) }
            .filter { s.norm("${it["artist"]} ${it["title"]}") == key }.map { it["name"].toString() }
    }

    fun jobJson(j: Job): Map<String, Any?> {
        val track = j.trackPath.takeIf { it.isNotBlank() }?.let { s.trackOrNull(j.user, j.scope, it) }?.let { s.trackJson(j.user, j.scope, it) }
        return mapOf("id" to j.id, "job_id" to j.id, "status" to j.status, "done" to (j.status == "done"), "progress" to j.progress,
            "message" to j.message, "result" to if (j.status == "done") "downloaded" else "", "error_count" to 0, "skipped_count" to 0,
            "downloaded_bytes" to (track?.get("size") ?: 0L), "total_bytes" to webAudio(j.item).length(), "filename" to j.filename,
            "scope" to j.scope, "path" to j.folder, "track" to track, "tracks" to listOfNotNull(track), "catalog_revision" to s.revision,
            "is_admin" to j.user.isAdmin, "can_edit_metadata" to j.user.isAdmin)
    }

    private fun historyJson(j: Job) = mapOf("id" to j.historyId, "job_id" to j.id, "user_id" to j.user.id, "username" to j.user.username,
        "title" to j.item.str("title"), "artist" to j.item.str("artist"), "filename" to j.filename, "source_url" to j.item.str("url"),
        "source" to j.source, "scope" to j.scope, "path" to j.folder, "download_mode" to j.mode, "status" to j.status, "progress" to j.progress,
        "message" to j.message, "created_at_ms" to j.createdMs, "updated_at_ms" to j.updatedMs, "completed_at_ms" to j.completedMs)

    private fun reviewJson(r: Review) = mapOf("review_id" to r.id, "status" to r.status, "decision" to r.decision, "match_kind" to "similar_title",
        "title" to r.item.str("title"), "artist" to r.item.str("artist"), "node_name" to s.config.str("server_name"), "source_url" to r.item.str("url"),
        "matches" to r.matches, "created_at_ms" to r.createdMs, "updated_at_ms" to r.updatedMs)

    // Queues a download job: queued -> running -> done, the last step copying the item's audio into the catalogue.
    fun startJob(me: User, w: Map<String, Any?>, req: Req?, source: String): Job {
        jobs.values.firstOrNull { it.user == me && it.item == w && it.status != "done" }?.let { return it }
        val scope = req?.s("scope")?.ifBlank { null } ?: "private"
        val folder = req?.s("path")?.trim('/')?.ifBlank { null } ?: s.config.str("download_folder").ifBlank { "Descargas" }
        val name = (req?.s("filename")?.ifBlank { null } ?: "${w.str("artist")} - ${w.str("title")}").replace('/', '_').substringBeforeLast(".wav") + ".wav"
        val j = Job("job" + s.nextId++, nextHistory++, me, w, scope, folder, name, req?.s("download_mode")?.ifBlank { null } ?: "audio", source)
        jobs[j.id] = j
        fun step(status: String, progress: Double, message: String, work: () -> Unit = {}) = s.worker.schedule({
            synchronized(s.lock) { work(); j.status = status; j.progress = progress; j.message = message; j.updatedMs = now() }
        }, stepMs, TimeUnit.MILLISECONDS)
        step("running", 0.5, "Descargando") {
            step("done", 1.0, "Descarga completada") {
                val target = s.safe(s.root(scope, me), "$folder/$name")
                target.parentFile.mkdirs(); webAudio(w).copyTo(target, overwrite = true)
                s.meta[s.idOf(target)] = MusicServerStub.metaOf(w + mapOf("webpage_url" to w.str("url"), "video_id" to w.str("id")))
                s.touch(s.idOf(target)); j.trackPath = "$folder/$name"; j.completedMs = now()
            }
        }
        return j
    }

    private fun downloadResult(j: Job, queued: Boolean) = mapOf("ok" to true, "job_id" to j.id, "scope" to j.scope, "path" to j.folder,
        "filename" to j.filename, "source" to j.source, "already_queued" to queued, "duplicate_state" to "", "review_required" to false, "review_id" to "")

    private fun internet() {
        val base = "/storage/api/music/internet"
        s.route("GET", "$base/search") { req ->
            val words = s.norm(req.s("q")).split(' ').filter { it.isNotBlank() }
            val kind = req.s("type").ifBlank { "track" }
            val hits = web.filter { w -> w.str("kind").ifBlank { "track" } == kind && s.norm("${w.str("artist")} ${w.str("title")}").let { h -> words.all { it in h } } }
            val limit = (req.i("limit") ?: 10).coerceIn(1, 50); val offset = (req.i("offset") ?: 0).coerceAtLeast(0)
            mapOf("ok" to true, "items" to hits.drop(offset).take(limit).map(::itemJson), "has_more" to (offset + limit < hits.size), "next_offset" to offset + limit)
        }
        s.route("POST", "$base/resolve") { req ->
            val w = webByUrl(req.s("url")) ?: throw Http(404, "link_resolve_failed")
            val items = if (w.str("kind") == "playlist") webItems(w) else listOf(w)
            val limit = (req.i("limit") ?: 100).coerceIn(1, 100)
            mapOf("ok" to true, "resolution" to mapOf("kind" to w.str("kind").ifBlank { "track" }, "title" to w.str("title"), "webpage_url" to w.str("url"),
                "item_count" to items.size, "truncated" to (items.size > limit), "items" to items.take(limit).map(::itemJson)))
        }
        s.route("POST", "$base/preview") { req ->
            val w = webByUrl(req.s("url"))?.takeIf { it.str("kind") != "playlist" } ?: throw Http(404, "preview_failed")
            mapOf("ok" to true, "candidate" to itemJson(w) + mapOf("uploader" to w.str("artist")))
        }
        s.route("GET", "$base/stream/([^/]+)") { req ->
            s.fileResp(req, webByUrl(req.groups[0])?.let(::webAudio) ?: throw Http(404, "not_found"), "audio/wav")
        }
        s.route("POST", "$base/download") { req ->
            val me = req.me
            val w = webByUrl(req.s("url"))?.takeIf { it.str("kind") != "playlist" } ?: throw Http(404, "source_not_found")
            val matches = similar(me, w)
            val open = reviews.values.filter { it.user == me && it.item == w && it.status == "pending" }
            if (matches.isNotEmpty() && !req.b("allow_similar")) {
                val r = open.firstOrNull() ?: Review("rev" + s.nextId++, me, w, matches).also { reviews[it.id] = it }
                throw Http(409, "similar_download", mapOf("matches" to matches, "review_id" to r.id))
            }
            open.forEach { it.status = "decided"; it.decision = "download_local"; it.updatedMs = now() }
            val queued = jobs.values.any { it.user == me && it.item == w && it.status != "done" }
            downloadResult(startJob(me, w, req, req.s("source").ifBlank { "android" }), queued)
        }
        // The older search/preview/import family (music-ai): candidates and a download into a chosen scope and folder.
        s.route("GET", "/music-ai/internet/search") { req ->
            val words = s.norm(req.s("q")).split(' ').filter { it.isNotBlank() }
            mapOf("ok" to true, "candidates" to web.filter { w -> w.str("kind") != "playlist" && s.norm("${w.str("artist")} ${w.str("title")}").let { h -> words.all { it in h } } }
                .take((req.i("limit") ?: 5).coerceIn(1, 50)).map { itemJson(it) + mapOf("query" to req.s("q"), "uploader" to it.str("artist")) })
        }
        s.route("POST", "/music-ai/internet/preview") { req ->
            val w = webByUrl(req.s("url"))?.takeIf { it.str("kind") != "playlist" } ?: throw Http(404, "preview_failed")
            mapOf("ok" to true, "candidate" to itemJson(w) + mapOf("uploader" to w.str("artist")))
        }
        s.route("POST", "/music-ai/internet/download") { req ->
            val w = webByUrl(req.s("url"))?.takeIf { it.str("kind") != "playlist" } ?: throw Http(404, "source_not_found")
            downloadResult(startJob(req.me, w, req, req.s("source").ifBlank { "android_manual_search" }), false)
        }
        s.route("GET", "/storage/api/video_status") { req ->
            val j = jobs[req.s("job_id")]?.takeIf { it.user == req.me || req.me.isAdmin } ?: throw Http(404, "job_not_found")
            mapOf("ok" to true, "job" to jobJson(j))
        }
        s.route("GET", "/storage/api/music/downloads/history") { req ->
            val all = req.b("all") && s.admin(req).isAdmin
            mapOf("ok" to true, "items" to jobs.values.filter { all || it.user == req.me }.sortedByDescending { it.createdMs }
                .take((req.i("limit") ?: 100).coerceIn(1, 500)).map(::historyJson))
        }
        s.route("POST", "/storage/api/music/downloads/history/delete") { req ->
            val j = jobs.values.firstOrNull { it.historyId == req.s("id").toDoubleOrNull()?.toLong() && (it.user == req.me || req.me.isAdmin) }
                ?: throw Http(404, "history_item_not_found")
            jobs.remove(j.id); mapOf("ok" to true)
        }
        s.route("GET", "$base/duplicate-reviews") { req ->
            val status = req.s("status")
            mapOf("ok" to true, "reviews" to reviews.values.filter { it.user == req.me && (status.isBlank() || status == "all" || it.status == status) }.map(::reviewJson))
        }
        s.route("POST", "$base/duplicate-reviews/decide") { req ->
            val r = reviews[req.s("review_id")]?.takeIf { it.user == req.me } ?: throw Http(404, "review_not_found")
            if (r.status != "pending") throw Http(409, "review_already_decided")
            val decision = req.s("decision").takeIf { it in setOf("download_local", "omit") } ?: throw Http(400, "invalid_decision")
            r.status = "decided"; r.decision = decision; r.updatedMs = now()
            val job = if (decision == "download_local") startJob(r.user, r.item, null, "duplicate_review") else null
            mapOf("ok" to true, "review_id" to r.id, "status" to r.status, "decision" to decision, "skipped" to (job == null),
                "download" to job?.let { downloadResult(it, false) }, "review" to reviewJson(r))
        }
    }

    private fun userJson(u: User, me: User?) = mapOf("id" to u.id, "username" to u.username, "display_name" to u.displayName, "email" to u.email,
        "is_admin" to u.isAdmin, "is_web_admin" to u.isAdmin, "is_current_user" to (u == me), "music_access" to u.musicAccess, "validated" to true, "avatar_url" to "")

    private fun smtpJson() = mapOf("ok" to true, "settings" to smtp.filterKeys { it != "password" } + mapOf("password_set" to smtp.str("password").isNotEmpty()))

    private fun send(to: String, subject: String, body: String): Boolean {
        if (smtp.str("host").isBlank() || to.isBlank()) return false
        outbox += mapOf("host" to smtp.str("host"), "from" to smtp.str("from_address"), "to" to to, "subject" to subject, "body" to body); return true
    }

    private fun admin() {
        val users = "/auth/api/music-users"
        fun target(req: Req) = s.users.firstOrNull { it.id == req.groups[0].toInt() } ?: throw Http(404, "music_user_not_found")
        s.route("GET", users) { req -> s.admin(req); mapOf("ok" to true, "users" to s.users.map { userJson(it, req.me) }) }
        s.route("PATCH", "$users/(\\d+)") { req ->
            s.admin(req); val u = target(req)
            val name = req.s("username").ifBlank { throw Http(400, "username_required") }
            if (s.users.any { it != u && it.username.equals(name, true) }) throw Http(409, "username_taken")
            u.username = name; u.email = req.s("email"); mapOf("ok" to true, "user" to userJson(u, req.me))
        }
        s.route("DELETE", "$users/(\\d+)") { req ->
            s.admin(req); val u = target(req)
            if (u == req.me) throw Http(400, "cannot_delete_self")
            s.users.remove(u); s.sessions.values.removeIf { it == u.id }; s.playlists.removeIf { it.ownerId == u.id }
            mapOf("ok" to true, "deleted_id" to u.id)
        }
        s.route("POST", "$users/(\\d+)/admin") { req ->
            s.admin(req); val u = target(req)
            if (u == req.me && !req.b("is_admin")) throw Http(400, "cannot_demote_self")
            u.isAdmin = req.b("is_admin"); mapOf("ok" to true, "user" to userJson(u, req.me))
        }
        s.route("POST", "$users/(\\d+)/music-access") { req ->
            s.admin(req); val u = target(req); u.musicAccess = req.b("enabled"); mapOf("ok" to true, "user" to userJson(u, req.me))
        }
        s.route("POST", "/auth/api/signup-request", auth = false) { req ->
            val server = runCatching { java.net.URI(req.s("server_url")) }.getOrNull()
            if (server?.scheme != "https" && server?.host !in setOf("localhost", "127.0.0.1", "10.0.2.2")) throw Http(400, "https_required")
            val username = req.s("username")
            if (!Regex("[A-Za-z0-9_.-]{3,32}").matches(username)) throw Http(400, "username_invalid")
            if ('@' !in req.s("email")) throw Http(400, "email_invalid")
            if (req.s("password").length < 6 || req.json["password"] != req.json["password2"]) throw Http(400, "password_invalid")
            if (s.users.any { it.username.equals(username, true) }) throw Http(409, "username_taken")
            signups.firstOrNull { it["username"] == username && it["status"] == "pending" }?.let {
                return@route mapOf("ok" to true, "request_id" to it["id"], "already_pending" to true, "notification_sent" to false)
            }
            val r = linkedMapOf<String, Any?>("id" to s.nextId++, "username" to username, "email" to req.s("email"), "display_name" to req.s("display_name"),
                "request_music_access" to req.b("request_music_access"), "message" to req.s("message"), "source" to "android",
                "server_url" to req.s("server_url"), "requested_at" to ms(now()), "status" to "pending", "password" to req.json["password"])
            signups += r
            val sent = send(smtp.str("signup_notify_email"), "Nueva solicitud de cuenta: $username", "${r["display_name"]} <${r["email"]}> ${r["message"]}")
            mapOf("ok" to true, "request_id" to r["id"], "already_pending" to false, "notification_sent" to sent,
                "message" to "Solicitud enviada. El administrador debe aprobarla.")
        }
        s.route("GET", "/auth/api/signup-requests") { req ->
            s.admin(req); mapOf("ok" to true, "requests" to signups.filter { it["status"] == "pending" }.map { it.filterKeys { k -> k != "password" } })
        }
        s.route("POST", "/auth/api/signup-requests/(\\d+)/review") { req ->
            s.admin(req)
            val r = signups.firstOrNull { it["id"] == req.groups[0].toInt() && it["status"] == "pending" } ?: throw Http(404, "signup_request_not_found")
            val status = when (req.s("action")) { "approve" -> "approved"; "reject" -> "rejected"; else -> throw Http(400, "invalid_action") }
            r["status"] = status; r["review_note"] = req.s("review_note")
            val user = if (status == "approved") s.addUser(r.str("username"), r.str("password"), email = r.str("email")).also {
                it.displayName = r.str("display_name").ifBlank { it.username }; it.musicAccess = r["request_music_access"] == true
            } else null
            send(r.str("email"), "Solicitud de cuenta ${if (user != null) "aprobada" else "rechazada"}", req.s("review_note"))
            mapOf("ok" to true, "request_id" to r["id"], "status" to status, "user_id" to (user?.id ?: 0))
        }
        s.route("GET", "/configuracion/api/smtp") { req -> s.admin(req); smtpJson() }
        s.route("POST", "/configuracion/api/smtp") { req ->
            s.admin(req)
            listOf("host", "username", "from_address", "signup_notify_email").forEach { smtp[it] = req.s(it) }
            smtp["port"] = (req.i("port") ?: 587).toLong(); smtp["use_tls"] = req.b("use_tls"); smtp["use_ssl"] = req.b("use_ssl")
            if (req.s("password").isNotEmpty()) smtp["password"] = req.s("password") // a blank password keeps the stored one
            smtpJson()
        }
        s.route("POST", "/configuracion/api/smtp/test") { req ->
            s.admin(req)
            val to = req.s("to").ifBlank { req.me.email }
            if (!send(to, "Correo de prueba", "Prueba de SMTP desde el servidor de musica")) throw Http(400, "smtp_not_configured")
            mapOf("ok" to true, "message" to "Correo de prueba enviado a $to")
        }
        val codex = "/music-ai/admin/codex"
        fun usage(r: Map<String, Any?>) = r.map("usage")
        fun tokens(r: Map<String, Any?>) = (usage(r)["total_tokens"] as? Number)?.toLong() ?: 0L
        fun runJson(r: Map<String, Any?>) = r.filterKeys { it != "interactions" && it != "terminal_log" } + mapOf("track_count" to r.list("songs").size)
        s.route("GET", "$codex/dashboard") { req ->
            s.admin(req)
            val tracks = s.catalogue(req.me).size
            val reviewed = codexRuns.flatMap { r -> r.list("songs").map { "${it["artist"]}|${it["title"]}" } }.distinct().size
            mapOf("ok" to true, "runtime_ready" to false, "run_count" to codexRuns.size, "track_count" to codexRuns.sumOf { it.list("songs").size },
                "proposal_count" to codexRuns.sumOf { (it["proposal_count"] as? Number)?.toInt() ?: 0 }, "total_tokens" to codexRuns.sumOf(::tokens),
                "campaign" to mapOf("available" to true, "catalog_tracks" to tracks, "reviewed_tracks" to reviewed, "pending_tracks" to (tracks - reviewed).coerceAtLeast(0),
                    "reviewed_percent" to if (tracks == 0) 0.0 else reviewed * 100.0 / tracks),
                "control" to codexControl, "daily_usage" to codexRuns.groupBy { it.str("reviewed_at").take(10) }
                    .map { (d, l) -> mapOf("date" to d, "total_tokens" to l.sumOf(::tokens)) },
                "runs" to codexRuns.sortedByDescending { it.str("run_id") }.map(::runJson))
        }
        s.route("GET", "$codex/runs/([^/]+)") { req ->
            s.admin(req)
            val r = codexRuns.firstOrNull { it.str("run_id") == req.groups[0] } ?: throw Http(404, "codex_run_not_found")
            mapOf("ok" to true, "run" to runJson(r), "interactions" to r.list("interactions"), "terminal_log" to r.str("terminal_log"))
        }
        s.route("POST", "$codex/control") { req ->
            s.admin(req)
            val on = req.b("enabled")
            codexControl.putAll(mapOf("enabled" to on, "state" to if (on) "idle" else "paused", "updated_at" to ms(now()), "updated_by" to req.me.username,
                "state_updated_at" to ms(now()), "message" to if (on) "Supervisor activo" else "Supervisor en pausa"))
            mapOf("ok" to true, "control" to codexControl)
        }
    }

    private fun aiRef(me: User, scope: String, f: File, score: Double = 0.0): Map<String, Any?> {
        val t = s.trackJson(me, scope, f)
        val events = feedback.filter { it["user"] == me.id && it["scope"] == scope && it["path"] == t["path"] }
        return mapOf("scope" to scope, "path" to t["path"], "artist" to t["artist"], "title" to t["title"],
            "genre" to ((t["genres"] as List<*>).firstOrNull() ?: "other"), "energy" to t["energy"].toString().ifBlank { "media" },
            "score" to score, "plays" to events.count { it["event_type"] == "play" }, "last_event_type" to (events.lastOrNull()?.get("event_type") ?: ""),
            "last_event_at" to (events.lastOrNull()?.get("at") ?: ""), "audio_url" to t["audio_url"], "cover" to t["thumbnail_url"].toString().ifBlank { null })
    }

    // The AI works on the user's library: scope "public" keeps to the public folder, any other means all they can play.
    private fun library(me: User, req: Req) = s.catalogue(me).filter { req.s("scope") != "public" || it.first == "public" }

    private fun ai() {
        s.route("GET", "/music-ai/home") { req ->
            val me = req.me
            val size = (req.i("size") ?: 8).coerceIn(1, 50)
            val files = library(me, req)
            val refs = files.map { (sc, f) -> aiRef(me, sc, f) }
            val score = { r: Map<String, Any?> -> feedback.filter { it["user"] == me.id && it["path"] == r["path"] }.sumOf { (it["event_value"] as? Number)?.toDouble() ?: 0.0 } }
            val top = refs.map { it + ("score" to score(it)) }.filter { (it["score"] as Double) > 0 }.sortedByDescending { it["score"] as Double }.take(size)
            val recent = refs.filter { it["last_event_at"] != "" }.sortedByDescending { it["last_event_at"].toString() }.take(size)
            val liked = top.map { it["genre"] }.toSet()
            val radio = refs.filter { it["genre"] in liked && it !in top }.take(size)
            val have = refs.map { s.norm("${it["artist"]} ${it["title"]}") }.toSet()
            val discovery = web.filter { it.str("kind") != "playlist" && s.norm("${it.str("artist")} ${it.str("title")}") !in have }
                .take((req.i("discovery_limit") ?: 4).coerceAtLeast(0)).mapIndexed { n, w ->
                    mapOf("artist" to w.str("artist"), "title" to w.str("title"), "region" to req.s("region").ifBlank { "us" }, "provider" to "web",
                        "rank" to n + 1, "source_url" to w.str("url"), "query" to "${w.str("artist")} ${w.str("title")}")
                }
            mapOf("ok" to true, "top_tracks" to top, "recent_tracks" to recent, "radio_tracks" to radio, "discovery" to discovery)
        }
        s.route("POST", "/music-ai/playlist") { req ->
            val me = req.me
            val words = s.norm(req.s("prompt")).split(' ').filter { it.length > 2 }.toSet()
            val size = (req.i("size") ?: 25).coerceIn(1, 200)
            val files = library(me, req)
            val genres = mutableSetOf<String>(); val moods = mutableSetOf<String>()
            val scored = files.map { (sc, f) ->
                val t = s.trackJson(me, sc, f)
                val g = (t["genres"] as List<*>).map { s.norm(it.toString()) }.filter { it in words }.also { genres += it }
                val m = (t["moods"] as List<*>).map { s.norm(it.toString()) }.filter { it in words }.also { moods += it }
                val text = s.norm("${t["title"]} ${t["artist"]}").split(' ').count { it in words }
                Triple(sc, f, 2.0 * g.size + 2.0 * m.size + text)
            }.filter { it.third > 0 }.sortedByDescending { it.third }
            val picked = scored.take(size).map { (sc, f, sco) -> aiRef(me, sc, f, sco) }
            mapOf("ok" to true, "tracks" to picked, "inferred" to mapOf("genres" to genres.toList(), "moods" to moods.toList()),
                "estimated_minutes" to picked.sumOf { s.trackJson(me, it["scope"].toString(), s.trackFile(me, it["scope"].toString(), it["path"].toString()))["duration_ms"] as Long } / 60000.0,
                "total_candidates" to scored.size, "selection_mode" to "keywords", "interpretation_provider" to "stand-in",
                "assistant_reply" to if (picked.isEmpty()) "No encontré canciones para \"${req.s("prompt")}\"." else "Preparé ${picked.size} canciones para \"${req.s("prompt")}\".",
                "playlist_url" to "/storage/music?mix=" + java.net.URLEncoder.encode(req.s("prompt"), "UTF-8"))
        }
        s.route("POST", "/music-ai/feedback") { req ->
            val type = req.s("event_type").ifBlank { throw Http(400, "event_type_required") }
            feedback += mapOf("user" to req.me.id, "scope" to req.s("scope"), "path" to req.s("path"), "event_type" to type,
                "event_value" to (req.s("event_value").toDoubleOrNull() ?: 1.0), "source" to req.s("source"), "at" to ms(now()))
            mapOf("ok" to true)
        }
        s.route("POST", "/music-ai/auto-download") { req ->
            val me = req.me
            val have = s.catalogue(me).map { (sc, f) -> s.trackJson(me, sc, f) }.map { s.norm("${it["artist"]} ${it["title"]}") }.toSet()
            val picks = web.filter { it.str("kind") != "playlist" && s.norm("${it.str("artist")} ${it.str("title")}") !in have }
                .take((req.i("limit") ?: 3).coerceIn(0, 20))
            picks.forEach { startJob(me, it, null, "music_ai_auto") }
            mapOf("ok" to true, "queued" to picks.size)
        }
    }

    private fun jamItemJson(j: JamItem, n: Int, viewer: User): Map<String, Any?> {
        val f = s.trackOrNull(viewer, j.scope, j.path)
        val t = f?.let { s.trackJson(viewer, j.scope, it) }
        return mapOf("id" to j.id, "scope" to j.scope, "path" to j.path, "added_by_user_id" to j.by.id, "added_by_username" to j.by.username,
            "position" to n, "title" to t?.get("title"), "artist" to t?.get("artist"), "name" to t?.get("name"), "added_at_ms" to j.addedMs,
            "played_by_user_id" to (j.playedBy?.id ?: 0), "played_at_ms" to j.playedMs, "track" to t)
    }

    private fun jamJson(j: Jam, me: User): Map<String, Any?> = mapOf("id" to j.id, "code" to j.code, "name" to j.name,
        "owner_user_id" to j.owner.id, "owner_username" to j.owner.username,
        "members" to j.members.mapNotNull { (id, at) -> s.users.firstOrNull { it.id == id }?.let { u ->
            mapOf("user_id" to u.id, "username" to u.username, "display_name" to u.displayName, "is_owner" to (u == j.owner),
                "is_online" to online(u), "joined_at_ms" to at, "last_seen_at_ms" to u.lastSeenMs) } },
        "queue" to j.queue.mapIndexed { n, it -> jamItemJson(it, n + 1, me) }, "history" to j.history.map { jamItemJson(it, 0, me) },
        "playback" to mapOf("queue_item_id" to (j.current?.id ?: ""), "track_id" to (j.current?.let { "${it.scope}:${it.path}" } ?: ""),
            "scope" to (j.current?.scope ?: ""), "path" to (j.current?.path ?: ""), "is_playing" to j.playing, "position_ms" to j.positionMs,
            "updated_at_ms" to j.playbackMs, "revision" to j.playbackRevision, "updated_by_user_id" to j.playbackBy),
        "revision" to j.revision, "server_time_ms" to now())

    private fun jamOf(me: User) = jams.firstOrNull { me.id in it.members }
    private fun leave(me: User) { jamOf(me)?.let { j -> j.members.remove(me.id); j.revision++; if (j.members.isEmpty()) jams.remove(j) } }

    private fun jam() {
        val base = "/storage/api/music/jam"
        s.route("GET", base) { req -> mapOf("ok" to true, "session" to jamOf(req.me)?.let { jamJson(it, req.me) }) }
        s.route("POST", "$base/create") { req ->
            val me = req.me; leave(me)
            val code = generateSequence { (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") }.first { c -> jams.none { it.code == c } }
            val j = Jam("jam" + s.nextId++, code, req.s("name").ifBlank { "Jam de ${me.username}" }, me).also { it.members[me.id] = now(); jams += it }
            mapOf("ok" to true, "session" to jamJson(j, me))
        }
        s.route("POST", "$base/join") { req ->
            val me = req.me
            val j = jams.firstOrNull { it.code.equals(req.s("code"), true) } ?: throw Http(404, "jam_not_found")
            if (jamOf(me) != j) { leave(me); j.members[me.id] = now(); j.revision++ }
            mapOf("ok" to true, "session" to jamJson(j, me))
        }
        s.route("POST", "$base/leave") { req -> leave(req.me); mapOf("ok" to true) }
        s.route("POST", "$base/queue") { req ->
            val me = req.me
            val j = jamOf(me) ?: throw Http(404, "jam_not_joined")
            val item = { j.queue.firstOrNull { it.id == req.s("item_id") } ?: throw Http(404, "jam_item_not_found") }
            when (req.s("action")) {
                "add" -> req.json.list("items").forEach { t ->
                    s.trackOrNull(me, t.str("scope"), t.str("path")) ?: throw Http(404, "track_not_found")
                    j.queue += JamItem("q" + s.nextId++, t.str("scope"), t.str("path"), me)
                }
                "remove" -> j.queue.remove(item())
                "move" -> item().let { j.queue.remove(it); j.queue.add(((req.i("position") ?: 1) - 1).coerceIn(0, j.queue.size), it) }
                "clear" -> j.queue.clear()
                else -> throw Http(400, "invalid_action")
            }
            j.revision++; mapOf("ok" to true, "session" to jamJson(j, me))
        }
        s.route("POST", "$base/playback") { req ->
            val me = req.me
            val j = jamOf(me) ?: throw Http(404, "jam_not_joined")
            val baseRev = req.s("base_revision").toDoubleOrNull()?.toLong() ?: -1L
            if (baseRev >= 0 && baseRev != j.playbackRevision) throw Http(409, "stale_revision", mapOf("session" to jamJson(j, me) + ("stale_revision" to true)))
            // The playing item stays first in the queue until another starts or the jam stops; it then goes to history.
            fun retire() { j.current?.let { if (j.queue.remove(it)) j.history.add(0, it) } }
            fun play(src: JamItem) {
                retire()
                val it = JamItem(src.id, src.scope, src.path, src.by, src.addedMs, me, now())
                j.queue.remove(src); j.queue.add(0, it); j.current = it; j.playing = true; j.positionMs = 0L
            }
            when (req.s("action")) {
                "play" -> req.s("queue_item_id").takeIf { it.isNotBlank() }?.let { id -> play(j.queue.firstOrNull { it.id == id } ?: throw Http(404, "jam_item_not_found")) }
                    ?: run { j.playing = true }
                "play_history" -> play(j.history.firstOrNull { it.id == req.s("history_item_id") } ?: throw Http(404, "jam_item_not_found"))
                "next" -> play(j.queue.firstOrNull { it != j.current } ?: throw Http(409, "jam_queue_empty"))
                "pause" -> { j.playing = false; j.positionMs = req.s("position_ms").toDoubleOrNull()?.toLong() ?: j.positionMs }
                "seek" -> j.positionMs = req.s("position_ms").toDoubleOrNull()?.toLong() ?: 0L
                "stop" -> { retire(); j.playing = false; j.current = null; j.positionMs = 0L }
                else -> throw Http(400, "invalid_action")
            }
            j.playbackRevision++; j.revision++; j.playbackMs = now(); j.playbackBy = me.id
            mapOf("ok" to true, "session" to jamJson(j, me))
        }
    }

    private val window get() = (s.config["presence_window_seconds"] as? Number)?.toInt() ?: 90
    fun online(u: User) = u.online && now() - u.lastSeenMs <= window * 1000L

    private fun presence(me: User) = mapOf("ok" to true, "server_time_ms" to now(), "online_window_seconds" to window,
        "users" to s.users.filter(::online).map { u ->
            val j = jams.firstOrNull { u.id in it.members }
            mapOf("user_id" to u.id, "username" to u.username, "display_name" to u.displayName, "is_admin" to u.isAdmin, "is_current_user" to (u == me),
                "last_seen_at_ms" to u.lastSeenMs, "current_track_title" to (j?.current?.let { s.metaFor(it.scope, it.path).title } ?: ""), "is_playing" to (j?.playing == true))
        })

    private fun misc() {
        s.route("GET", "/storage/api/music/presence") { req -> presence(req.me) }
        s.route("POST", "/storage/api/music/presence") { req ->
            val me = req.me; me.online = req.json["online"] != false; me.lastSeenMs = now(); presence(me)
        }
        // Bug reports: the multipart form is kept with its files under dataDir/bug-reports/<id>/.
        s.route("POST", "/storage/api/music/bug-reports") { req ->
            val type = req.ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val boundary = type.substringAfter("boundary=", "").trim('"').ifBlank { throw Http(400, "multipart_required") }
            val parts = multipart(req.body, boundary)
            val id = "BR-" + s.nextId++
            val dir = File(s.dataDir, "bug-reports/$id").apply { mkdirs() }
            val fields = linkedMapOf<String, Any?>("id" to id, "user" to req.me.username, "received_at" to ms(now()))
            parts.forEach { (name, filename, bytes) ->
                if (filename == null) fields[name] = String(bytes) else { File(dir, filename.substringAfterLast('/')).writeBytes(bytes); fields[name] = filename }
            }
            if (fields.str("comment").length > 2000) throw Http(400, "bug_report_comment_too_long")
            File(dir, "report.json").writeText(Json.write(fields))
            bugReports += fields
            mapOf("ok" to true, "report_id" to id, "message" to "Reporte $id recibido. Gracias por ayudarnos a mejorar.")
        }
    }

    companion object {
        // (name, filename or null, bytes) of each part of a multipart/form-data body.
        fun multipart(body: ByteArray, boundary: String): List<Triple<String, String?, ByteArray>> =
            String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
                val head = part.substringBefore("\r\n\r\n")
                val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
                Triple(name, Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1), data.toByteArray(Charsets.ISO_8859_1))
            }
    }
}
