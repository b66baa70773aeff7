package com.bradatro.musicapp.upload

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.OpenableColumns
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.bradatro.musicapp.AppHost
import com.bradatro.musicapp.MainActivity
import com.bradatro.musicapp.data.InMemoryCookieJar
import com.bradatro.musicapp.data.MusicApi
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.data.SessionStore
import com.bradatro.musicapp.data.login
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Names and sizes the files of [dir] as content://upload.test/NAME, and [dir] as the tree content://upload.test/tree/files
 * whose documents are named by their path from dir's parent, as a document provider does (their bytes: see file()).
 */
class UploadTestFiles : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): MatrixCursor {
        val seg = uri.pathSegments
        // One segment is a plain file under dir; a tree URI such as
        // tree/files/document/files%2FSub/children has the document id as its fourth segment,
        // resolved against dir's parent, so "files/Sub" names dir/Sub.
        val f = if (seg.size == 1) File(dir, seg[0]) else File(dir.parentFile, seg[3])
        // Without a projection, answers with display name and size, the columns a plain open-file
        // query asks for.
        val cols = p ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        return MatrixCursor(cols).apply {
            (if (seg.last() == "children") f.listFiles()!!.sorted() else listOf(f)).forEach { r ->
                addRow(cols.map { c -> when (c) {
                    // Ids relative to dir's parent, e.g. "files/Sub/Ana - Cinco.wav", match the
                    // ids the folder test registers its streams under.
                    Document.COLUMN_DOCUMENT_ID -> r.relativeTo(dir.parentFile).invariantSeparatorsPath
                    // Every file, whatever its name, is typed audio/wav; columns not handled here
                    // come back null.
                    Document.COLUMN_MIME_TYPE -> if (r.isDirectory) Document.MIME_TYPE_DIR else "audio/wav"
                    OpenableColumns.DISPLAY_NAME -> r.name
                    OpenableColumns.SIZE -> r.length()
                    else -> null
                } }.toTypedArray())
            }
        }
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    /**
     * Static so that the provider Robolectric builds can find the folder; setUp sets it before
     * registering the provider.
     */
    companion object { lateinit var dir: File }
}

// Uploads through MusicUploadScheduler and MusicUploadWorker (run by WorkManager's test driver) to the stand-in.
@RunWith(RobolectricTestRunner::class)
abstract class UploadScreens {
    @get:Rule val compose = createEmptyComposeRule()
    protected val context = ApplicationProvider.getApplicationContext<Context>()
    protected val tmp = Files.createTempDirectory("upload").toFile()
    protected val stub = MusicServerStub.start(File(tmp, "server"))
    protected val files = File(tmp, "files").apply { mkdirs() }
    protected val statuses = MusicUploadStatusStore(context)

    @Before fun setUp() {
        UploadTestFiles.dir = files
        Robolectric.setupContentProvider(UploadTestFiles::class.java, "upload.test")
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Tests that enqueue directly, without going through the login screen, run on these stored
        // credentials.
        SecurePrefs(context).apply { username = "ana"; password = "ana12345" }
    }

    protected var app: ActivityScenario<MainActivity>? = null

    @After fun tearDown() { app?.close(); AppHost.release(); stub.stop(); tmp.deleteRecursively() }

    // Robolectric's ContentResolver serves each open of the URI from the file as it then is.
    protected fun file(name: String, seconds: Double) = File(files, name).also { f ->
        MusicServerStub.writeWav(f, seconds, 440.0)
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri(f)) { f.inputStream() }
    }
    protected fun uri(f: File) = Uri.parse("content://upload.test/${f.name}")

    // Lets WorkManager run the queued upload once (meeting its constraints and any backoff) and waits for the attempt to end.
    protected fun runUpload(): WorkInfo {
        val wm = WorkManager.getInstance(context)
        // The latest entry under the unique name is the attempt to drive; its run count marks
        // where this run starts.
        val before = wm.getWorkInfosForUniqueWork(MusicUploadScheduler.UNIQUE_WORK_NAME).get().last()
        // Marking constraints and initial delay as met for that id is what lets the test driver
        // start the work.
        WorkManagerTestInitHelper.getTestDriver(context)!!.run { setAllConstraintsMet(before.id); setInitialDelayMet(before.id) }
        // Polls up to 1200 times, 50 ms apart, so about a minute plus idle time, idling the main
        // looper each round so that posted work proceeds.
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = wm.getWorkInfoById(before.id).get()!!
            // An attempt has ended either in a final state or by being queued again with a higher
            // run count, which is how a retry shows.
            if (info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > before.runAttemptCount)) return info
            Thread.sleep(50)
        }
        error("upload did not end")
    }

    /**
     * Waits up to 20 seconds, idling the main looper before each check.
     */
    protected fun await(cond: () -> Boolean) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    // The app saves the job's status before it enqueues the work, from its own thread: waits for both.
    protected fun awaitQueued() = await {
        statuses.load()?.phase == MusicUploadPhase.QUEUED &&
            WorkManager.getInstance(context).getWorkInfosForUniqueWork(MusicUploadScheduler.UNIQUE_WORK_NAME).get().isNotEmpty()
    }

    protected fun catalogue() = runBlocking {
        val api = MusicApi(stub.baseUrl, OkHttpClient.Builder().cookieJar(InMemoryCookieJar()).build())
        api.login("ana", "ana12345")
        api.fetchTracks(fullSearch = true).tracks
    }

    // From MainActivity: log in, Ajustes > Biblioteca > Añadir música.
    protected fun openMusicUpload() {
        SecurePrefs(context).apply { username = ""; password = "" } // only the login screen stores them
        SessionStore.clear()
        AppHost.bindPlaybackService()
        app = ActivityScenario.launch(MainActivity::class.java)
        // The server address field may start out hidden, so the connection toggle is clicked only
        // when that field is absent.
        if (compose.onAllNodesWithTag("login_base_url").fetchSemanticsNodes().isEmpty()) compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextReplacement(stub.baseUrl)
        compose.onNodeWithTag("login_username").performTextReplacement("ana")
        compose.onNodeWithTag("login_password").performTextReplacement("ana12345")
        compose.onNode(isToggleable()).performScrollTo().performClick() // Recordarme: the worker logs in with the stored password
        compose.onNodeWithTag("login_button").performScrollTo().performClick()
        // The Settings tab appearing is the sign that the login finished.
        await { compose.onAllNodesWithTag("tab_Settings").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("tab_Settings").performClick()
        listOf("settings_general_Library", "settings_music_upload").forEach { compose.onNodeWithTag(it).performScrollTo().performClick() }
    }
    /**
     * Answers the next activity started for a result, which is the picker, with RESULT_OK and
     * data, as the system picker would.
     */
    protected fun pickerAnswers(data: Intent) = app!!.onActivity { activity ->
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }
}

class MusicUploadTest : UploadScreens() {
    // "Para todos", two files from the document picker.
    @Config(qualifiers = "w411dp-h891dp")
    @Test fun twoFilesPickedInSettingsAreUploadedAndListed() {
        // Gives WAVs of 1 and 2 seconds, 8,044 and 16,044 bytes: 44 header bytes plus 8,000 per
        // second.
        val picked = listOf(file("Ana - Uno.wav", 1.0), file("Ana - Dos.wav", 2.0))
        openMusicUpload()
        listOf("upload_visibility_public", "upload_pick_files").forEach { compose.onNodeWithTag(it).performClick() }
        // Both URIs go in one ClipData, as a multiple selection returns them.
        pickerAnswers(Intent().apply { clipData = ClipData.newRawUri("", uri(picked[0])).apply { addItem(ClipData.Item(uri(picked[1]))) } })
        awaitQueued()

        assertEquals(WorkInfo.State.SUCCEEDED, runUpload().state)
        val listed = catalogue().filter { it.name in picked.map { f -> f.name } }
        assertEquals(listOf("public", "public"), listed.map { it.scope })
        picked.forEach { assertArrayEquals(it.readBytes(), File(stub.dataDir, "public/${it.name}").readBytes()) }
        await { compose.onAllNodesWithText("2 archivo(s) subidos · Para todos.").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun interruptedUploadResumesFromTheStoredOffset() {
        // 300 seconds at 8,000 bytes a second gives 2,400,044 bytes.
        val song = file("Ana - Larga.wav", 300.0) // ~2.4 MB: three chunks
        val full = song.readBytes()
        MusicUploadScheduler.enqueueSelected(context, listOf(uri(song)), stub.baseUrl, "ana")
        song.writeBytes(full.copyOf(1_500_000)) // the source breaks off after 1.5 MB

        val broken = runUpload()
        // The break ends the attempt as a retry, not as a failure.
        assertEquals(WorkInfo.State.ENQUEUED, broken.state)
        // The job id is the suffix of the work's music_upload_ tag.
        val job = MusicUploadJobStore(context).load(broken.tags.single { it.startsWith("music_upload_") }.removePrefix("music_upload_"))!!
        val resume = MusicUploadResumeStore(context).load(job.id, job.entries.single())!!
        assertEquals(1_500_000L, stub.uploads.getValue(resume.uploadId).file.length())
        assertEquals(MusicUploadPhase.WAITING_NETWORK, statuses.load()!!.phase)

        song.writeBytes(full)
        assertEquals(WorkInfo.State.SUCCEEDED, runUpload().state)
        assertEquals(setOf(resume.uploadId), stub.uploads.keys) // the same upload went on; none started over
        // Enqueued without a visibility argument, the file lands in ana's private folder.
        assertArrayEquals(full, File(stub.dataDir, "private/ana/${song.name}").readBytes())
        assertTrue(catalogue().any { it.scope == "private" && it.name == song.name })
    }

    // A wrong password is taken for an expired session and retried; another account logged in ends the job.
    @Test fun wrongPasswordLeavesTheJobWaitingAndAnotherAccountFailsIt() {
        SecurePrefs(context).password = "wrong"
        val song = file("Ana - Tres.wav", 1.0)
        MusicUploadScheduler.enqueueSelected(context, listOf(uri(song)), stub.baseUrl, "ana")

        assertEquals(WorkInfo.State.ENQUEUED, runUpload().state)
        val status = statuses.load()!!
        assertEquals(MusicUploadPhase.WAITING_NETWORK, status.phase)
        assertEquals("La sesión del servidor ha caducado. Se reanudará automáticamente.", status.message)
        assertTrue(catalogue().none { it.name == song.name })

        SecurePrefs(context).apply { username = "admin"; password = "admin123" }
        // A single attempt is enough to reach FAILED; no retry is queued.
        assertEquals(WorkInfo.State.FAILED, runUpload().state)
        assertEquals(MusicUploadPhase.FAILED to "Inicia sesión como ana para continuar esta subida.", statuses.load()!!.let { it.phase to it.message })
    }
}

@Config(qualifiers = "w411dp-h891dp") // a class of its own: a login remembered by another test of the class outlives it
class MusicUploadFolderTest : UploadScreens() {
    // A folder from the tree picker, private as it starts: every file in it and in its subfolders.
    @Test fun aFolderPickedInSettingsIsWalkedAndUploaded() {
        // The tree's document id is "files", the folder under tmp that UploadTestFiles serves.
        val tree = Uri.parse("content://upload.test/tree/files")
        val picked = listOf(File(files, "Ana - Cuatro.wav"), File(files, "Sub/Ana - Cinco.wav")).onEach { f ->
            MusicServerStub.writeWav(f, 1.0, 440.0)
            // Streams are registered under document URIs whose ids are relative to tmp, the same
            // ids the provider's listings give, so the walk's opens find them.
            val doc = DocumentsContract.buildDocumentUriUsingTree(tree, f.relativeTo(tmp).invariantSeparatorsPath)
            shadowOf(context.contentResolver).registerInputStreamSupplier(doc) { f.inputStream() }
        }
        openMusicUpload()
        compose.onNodeWithTag("upload_pick_folder").performClick()
        pickerAnswers(Intent().setData(tree))
        awaitQueued()

        assertEquals(WorkInfo.State.SUCCEEDED, runUpload().state)
        // Both the top-level file and the one in Sub end up private, so the walk reached the
        // subfolder.
        assertEquals(picked.map { it.name }.sorted(), catalogue().filter { it.scope == "private" && it.name.startsWith("Ana - C") }.map { it.name }.sorted())
    }
}
