/*
 * Exercises MusicRepository one area per test against the stub server from StandInTest: internet
 * downloads, duplicate review, signup approval, SMTP settings, jam sessions, bug reports, admin
 * access control, and AI mixes with presence. Each test gets a logged-in repository from repo(),
 * either as the default user or as admin. Results are checked both through the repository and
 * through the stub's extra records.
 */
package com.bradatro.musicapp.data

import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Issue 4: one job per area through MusicRepository against the stand-in.
@RunWith(RobolectricTestRunner::class)
class MusicServerFeaturesTest : StandInTest() {

    @Test
    fun internetDownloadGoesFromQueuedToNewTrack() = runBlocking {
        val repo = repo()
        val item = repo.searchInternet("bohemian queen").items.single()
        val job = repo.downloadInternet(item.webpageUrl)
        val seen = mutableListOf<String>()
        // Polls at most 100 times, 40 ms apart, and stops once the status reads done; the cap
        // bounds the loop if the job stalls.
        while (seen.lastOrNull() != "done" && seen.size < 100) {
            seen += repo.fetchMusicDownloadStatus(job.jobId).status
            delay(40)
        }
        // Filtering the expected order down to the statuses seen, then comparing it with
        // seen.distinct(), proves they appeared in that order with nothing else. For example,
        // queued, running, running, done passes.
        assertEquals(listOf("queued", "running", "done").filter { it in seen }, seen.distinct()) // in order, none unknown
        assertTrue(seen.size > 1 && seen.last() == "done")
        // The finished job adds a track with scope private to the catalog.
        assertTrue(repo.fetchTracks().tracks.any { it.title == "Bohemian Rhapsody" && it.scope == "private" })
        assertEquals("done", repo.fetchMusicDownloadHistory().single().status)
    }

    @Test
    fun similarMatchNeedsAllowSimilar() = runBlocking {
        val repo = repo()
        val url = repo.searchInternet("la bamba").items.single().webpageUrl
        // A similar file already on the server makes the first download throw a conflict naming
        // that file, and a duplicate review becomes available.
        val conflict = assertThrows(MusicDownloadConflictException::class.java) { runBlocking { repo.downloadInternet(url) } }
        assertEquals(listOf("Los Lobos - La Bamba.wav"), conflict.matches)
        val review = repo.fetchInternetDuplicateReviews().single()
        assertTrue(repo.decideInternetDuplicateReview(review.reviewId, MusicDuplicateReviewDecision.OMIT).skipped)
        // Once the review is decided, allowSimilar lets the same URL start a job.
        assertTrue(repo.downloadInternet(url, allowSimilar = true).jobId.isNotBlank())
    }

    @Test
    fun signupApprovedThenNewUserLogsIn() = runBlocking {
        val repo = repo("admin", "admin123")
        val form = SignupRequestForm("Luis", "luis@mail.example", "luis", "secreto1", "secreto1", true, "Hola")
        val sent = repo.requestSignup(stub.baseUrl.replace("127.0.0.1", "localhost"), form)
        assertEquals(listOf("luis"), repo.fetchPendingSignupRequests().map { it.username })
        assertEquals("approved", repo.reviewSignupRequest(sent.requestId, SignupReviewAction.Approve).status)
        // After approval the new account can log in and read the catalog.
        assertTrue(repo.login("luis", "secreto1"))
        assertTrue(repo.fetchTracks().tracks.isNotEmpty())
    }

    @Test
    fun smtpSavedThenReadBackWithoutPassword() = runBlocking {
        val repo = repo("admin", "admin123")
        repo.saveSmtpSettings(SmtpSettingsUpdate("smtp.mail.example", 465, "bot", "bot@mail.example", false, true, "clave", "admin@mail.example"))
        val read = repo.fetchSmtpSettings()
        assertEquals("smtp.mail.example" to 465, read.host to read.port)
        assertTrue(read.passwordConfigured)
        // The password sent in the update never appears as a value in the outbox; reads only
        // report passwordConfigured.
        assertFalse(stub.extra.outbox.any { "clave" in it.values })
        repo.testSmtpSettings("ana@mail.example")
        assertEquals("ana@mail.example", stub.extra.outbox.last()["to"])
    }

    @Test
    fun jamJoinedWithQueuedTrackAndStaleRevisionRefused() = runBlocking {
        // The admin creates the jam and the default user joins by its code, so both become
        // members.
        val code = repo("admin", "admin123").createJamSession("Fiesta").code
        val repo = repo()
        val track = repo.fetchTracks().tracks.first { it.title == "La Bamba" }
        repo.joinJamSession(code)
        val queued = repo.updateJamQueue("add", listOf(track))
        assertEquals(listOf("admin", "ana"), queued.members.map { it.username })
        val item = queued.queue.single()
        val playing = repo.updateJamPlayback(MusicJamPlaybackCommand("play", queueItemId = item.id, baseRevision = queued.playback.revision))
        assertEquals(track.path, playing.playback.path)
        // The playing item stays in the queue (the app finds the current item there); history takes it once the next starts.
        assertEquals(listOf(item.id) to emptyList<String>(), playing.queue.map { it.id } to playing.history.map { it.id })
        // Reusing the revision from before play is refused with staleRevision and leaves playback
        // running.
        val stale = repo.updateJamPlayback(MusicJamPlaybackCommand("pause", baseRevision = queued.playback.revision))
        assertTrue(stale.staleRevision && stale.playback.isPlaying) // the refused pause changed nothing
    }

    @Test
    fun bugReportReceivedWithScreenshot() = runBlocking {
        val repo = repo()
        val shot = File(dir, "shot.png").also { MusicServerStub.writeCover(it, 7) }
        val video = File(dir, "rec.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val result = repo.submitBugReport("No suena", "log line", shot, video, "1.0", 1, "robolectric", 35)
        val stored = File(stub.dataDir, "bug-reports/${result.reportId}")
        // The stored screenshot must match the uploaded bytes exactly.
        assertTrue(shot.readBytes().contentEquals(File(stored, "screenshot.png").readBytes()))
        assertEquals("No suena", stub.extra.bugReports.single()["comment"])
    }

    @Test
    fun adminRevokesMusicAccessAndPausesCodex() = runBlocking {
        val admin = repo("admin", "admin123")
        val ana = admin.fetchValidatedMusicUsers().single { it.username == "ana" }
        // Revoking music access and pausing the supervisor both return the new flag as false.
        assertFalse(admin.setMusicUserAccess(ana.id, false).musicAccess)
        assertFalse(admin.setCodexSupervisorEnabled(false).enabled)
        val dashboard = admin.fetchCodexDashboard()
        assertEquals(1 to false, dashboard.runCount to dashboard.control.enabled)
        // A fresh repo() for the revoked user now gets HTTP 403 on the catalog.
        val refused = assertThrows(ApiException::class.java) { runBlocking { repo().fetchTracks() } }
        assertEquals(403, refused.code)
    }

    @Test
    fun aiMixFromPromptAndPresenceHeartbeat() = runBlocking {
        val repo = repo()
        val mix = repo.generateMusicAiPlaylist("rock para una fiesta")
        // The prompt words pick the mix: the expected first track matches both words, and the
        // named unrelated track is absent.
        assertEquals("La Bamba", mix.tracks.first().title) // rock and fiesta both match it
        assertFalse(mix.tracks.any { it.title == "Dont Know Why" })
        assertEquals(listOf("ana"), repo.updateMusicPresence(true).users.map { it.username })
    }
}
